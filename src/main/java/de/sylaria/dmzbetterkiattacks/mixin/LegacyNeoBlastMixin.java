/*
 * Hooks a ki blast's fire, entity-hit, block-hit, pulse and expiry paths so that blasts claimed by
 * NeoTriBeamImpact.handles bypass the host behaviour. Firing notifies LegacyNeoTriBeam for every
 * blast before the host code runs. For handled blasts, hits are routed to NeoTriBeamImpact.hit,
 * area pulses are suppressed, and expiry discards the entity without the host explosion. Blasts
 * that are not handled fall through to the original code.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;

import de.sylaria.dmzbetterkiattacks.tribeam.LegacyNeoTriBeam;
import de.sylaria.dmzbetterkiattacks.tribeam.NeoTriBeamImpact;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KiBlastEntity.class)
public abstract class LegacyNeoBlastMixin {
    @Inject(method = "fireHability", at = @At("HEAD"), remap = false)
    private void betterki$fired(int heldTicks, CallbackInfo ci) {
        // Called unconditionally at the head of the fire method, with the held tick count.
        LegacyNeoTriBeam.fired((KiBlastEntity) (Object) this, heldTicks);
    }

    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true)
    private void betterki$hit(EntityHitResult hit, CallbackInfo ci) {
        final KiBlastEntity blast = (KiBlastEntity) (Object) this;
        if (NeoTriBeamImpact.handles(blast)) {
            // The host's own shouldDamage filter still gates entity impacts. The host hit logic is
            // cancelled either way, so a rejected entity simply gets no impact.
            if (blast.shouldDamage(hit.m_82443_())) {
                NeoTriBeamImpact.hit(blast,
                        BlockPos.m_274446_(hit.m_82443_().m_20182_().m_82520_(0.0, -0.01, 0.0)),
                        hit.m_82443_());
            }
            ci.cancel();
        }
    }

    @Inject(method = "onHitBlock", at = @At("HEAD"), cancellable = true)
    private void betterki$block(BlockHitResult hit, CallbackInfo ci) {
        final KiBlastEntity blast = (KiBlastEntity) (Object) this;
        if (NeoTriBeamImpact.handles(blast)) {
            // Block hits pass no entity to the impact handler.
            NeoTriBeamImpact.hit(blast, hit.m_82425_(), null);
            ci.cancel();
        }
    }

    @Inject(method = "pulseAreaDamage", at = @At("HEAD"), cancellable = true, remap = false)
    private void betterki$pulse(CallbackInfo ci) {
        if (NeoTriBeamImpact.handles((KiBlastEntity) (Object) this)) {
            ci.cancel();
        }
    }

    @Inject(method = "explodeAndDie", at = @At("HEAD"), cancellable = true, remap = false)
    private void betterki$expire(CallbackInfo ci) {
        final KiBlastEntity blast = (KiBlastEntity) (Object) this;
        if (NeoTriBeamImpact.handles(blast)) {
            // Removes the handled blast directly instead of letting the host explode it.
            blast.m_146870_();
            ci.cancel();
        }
    }
}
