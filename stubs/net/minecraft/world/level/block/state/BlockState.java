// Stand-in for Minecraft's BlockState: a block kind placed in the world, without properties.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

/**
 * Only f_50016_ is air here; Minecraft's other air blocks count too.
 */
public class BlockState {
    private final Block block;
    private final FluidState fluid;

    public BlockState(Block block) {
        this(block, new FluidState(true));
    }

    public BlockState(Block block, FluidState fluid) {
        this.block = block;
        this.fluid = fluid;
    }

    public boolean m_60713_(Block block) {
        return this.block == block;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public FluidState m_60819_() {
        return fluid;
    }
}
