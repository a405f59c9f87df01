/*
 * Declares two betterki$ hooks: a boolean per block position and a float from a scale.
 */
package de.sylaria.dmzbetterkiattacks.omega;

import net.minecraft.core.BlockPos;

public interface OmegaTerrainAccess {
    boolean betterki$omegaDestroy(BlockPos position);

    float betterki$nativeDestructionRadius(float scale);
}
