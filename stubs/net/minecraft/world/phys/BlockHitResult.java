// Stand-in for Minecraft's BlockHitResult: the block position a projectile hit; only the getter the mod's mixin
// handlers call, as nothing here makes a hit.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public abstract class BlockHitResult {
    public abstract BlockPos m_82425_();
}
