/*
 * Takes over every blast that OmegaAttack.is accepts. Its per-tick logic runs in OmegaAttack.tick
 * instead of the native tick, and entity and block hits pass OmegaConfig toggles before
 * OmegaAttack.impact is called. On the client it records the blast size each tick, so the renderer
 * can read a smoothly interpolated size through OmegaVisualState. The native hit handlers are
 * always cancelled for these blasts.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;

import de.sylaria.dmzbetterkiattacks.clash.LiveClashes;
import de.sylaria.dmzbetterkiattacks.omega.OmegaAttack;
import de.sylaria.dmzbetterkiattacks.omega.OmegaConfig;
import de.sylaria.dmzbetterkiattacks.omega.OmegaVisualState;
import de.sylaria.dmzbetterkiattacks.team.CooperativeWaveState;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KiBlastEntity.class)
public abstract class OmegaBlastMixin implements OmegaVisualState {

    /**
     * These hold the size at the previous and the latest client tick. sizeInitialized stays false
     * until the first client tick of an Omega blast.
     */
    @Unique
    private float betterki$previousSize;
    @Unique
    private float betterki$currentSize;
    @Unique
    private boolean betterki$sizeInitialized;

    @Override
    public float betterki$omegaVisualSize(final float partialTick) {
        final KiBlastEntity attack = (KiBlastEntity) (Object) this;
        // Before any client tick has been recorded, the raw current size is returned.
        if (!this.betterki$sizeInitialized) return attack.getSize();
        // Clamps partialTick to 0..1, then interpolates linearly between the two recorded sizes.
        // For example, previous 2.0, current 4.0 and partialTick 0.25 give 2.5.
        return Mth.m_14179_(Mth.m_14036_(partialTick, 0.0F, 1.0F),
                this.betterki$previousSize, this.betterki$currentSize);
    }

    @Inject(method = "onKiTick", remap = false, at = @At("HEAD"), cancellable = true)
    private void betterki$omega(final CallbackInfo ci) {
        final KiBlastEntity attack = (KiBlastEntity) (Object) this;
        if (!OmegaAttack.is(attack)) return;
        if (attack.m_9236_().m_5776_()) {
            // On the first tick both values equal the current size, so no growth from zero is
            // drawn. After that, the old current value becomes previous, so the pair always spans
            // exactly one tick.
            this.betterki$previousSize = this.betterki$sizeInitialized
                    ? this.betterki$currentSize : attack.getSize();
            this.betterki$currentSize = attack.getSize();
            this.betterki$sizeInitialized = true;
        }
        OmegaAttack.tick(attack);
        // The native tick never runs for Omega blasts.
        ci.cancel();
    }

    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true)
    private void betterki$omegaHit(final EntityHitResult hit, final CallbackInfo ci) {
        final KiBlastEntity attack = (KiBlastEntity) (Object) this;
        if (!OmegaAttack.is(attack)) return;

        // A hit on a suppressed cooperative wave is ignored entirely.
        if (hit.m_82443_() instanceof CooperativeWaveState wave && wave.betterki$suppressed()) {
            ci.cancel();
            return;
        }

        // Contact with another Ki projectile goes to LiveClashes when Ki collisions are enabled.
        // If a clash takes it, no impact happens.
        if (hit.m_82443_() instanceof AbstractKiProjectile other
                && OmegaConfig.COLLIDE_KI.get()
                && LiveClashes.tryOmegaContact(attack, other)) {
            ci.cancel();
            return;
        }
        // Otherwise an impact happens only when entity collisions are enabled and the native
        // shouldDamage agrees. The native handler is cancelled either way.
        if (OmegaConfig.COLLIDE_ENTITIES.get() && attack.shouldDamage(hit.m_82443_()))
            OmegaAttack.impact(attack);
        ci.cancel();
    }

    @Inject(method = "onHitBlock", at = @At("HEAD"), cancellable = true)
    private void betterki$omegaBlock(final BlockHitResult hit, final CallbackInfo ci) {
        final KiBlastEntity attack = (KiBlastEntity) (Object) this;
        if (!OmegaAttack.is(attack)) return;
        if (OmegaConfig.COLLIDE_TERRAIN.get()) OmegaAttack.impact(attack);
        ci.cancel();
    }
}
