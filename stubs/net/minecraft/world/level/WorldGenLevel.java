// Stand-in for Minecraft's WorldGenLevel: the level view structure pieces read and write blocks through.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldGenLevel extends LevelHeightAccessor {
    BlockState m_8055_(BlockPos pos);

    boolean setBlock(BlockPos pos, BlockState state, int flags);

    ServerLevel m_6018_();

    void m_47205_(Entity entity);
}
