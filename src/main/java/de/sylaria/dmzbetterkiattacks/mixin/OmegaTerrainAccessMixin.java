/*
 * Exposes two protected AbstractKiProjectile methods through the OmegaTerrainAccess interface.
 * Code holding any Ki projectile can cast it to that interface to scale a destruction radius the
 * native way, or to clear a single block.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;

import de.sylaria.dmzbetterkiattacks.omega.OmegaTerrainAccess;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = AbstractKiProjectile.class, remap = false)
public abstract class OmegaTerrainAccessMixin implements OmegaTerrainAccess {

    @Shadow
    protected abstract boolean setKiBlockToAir(BlockPos pos, int flags);

    @Shadow
    protected abstract float scaledDestructionRadius(float baseRadius);

    @Override
    public float betterki$nativeDestructionRadius(final float baseRadius) {
        return this.scaledDestructionRadius(baseRadius);
    }

    @Override
    public boolean betterki$omegaDestroy(final BlockPos pos) {
        final AbstractKiProjectile attack = (AbstractKiProjectile) (Object) this;
        // Air blocks are skipped and report false, so callers count only blocks actually handed to
        // the native removal. Any other block goes through setKiBlockToAir with flags 3, and that
        // result is returned.
        if (attack.m_9236_().m_8055_(pos).m_60795_()) return false;
        return this.setKiBlockToAir(pos, 3);
    }
}
