/*
 * Changes how KiBlastEntity behaves for attacks that NeoTriBeamImpact.handles accepts, and leaves
 * every other blast on the native path. Entity and block hits are sent to NeoTriBeamImpact.hit
 * together with a target block position. The native round tunnelling, periodic area damage and
 * expiry explosion are all suppressed, so that impact call is the only source of terrain and
 * damage effects. Each hook checks handles first and falls through unchanged when it returns
 * false.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.sylaria.dmzbetterkiattacks.tribeam.NeoTriBeamImpact;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KiBlastEntity.class)
public abstract class NeoTriBeamMixin {

    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true)
    private void betterki$neoEntity(final EntityHitResult hit, final CallbackInfo ci) {
        final KiBlastEntity attack = (KiBlastEntity) (Object) this;
        if (!NeoTriBeamImpact.handles(attack)) return;
        // The entity only gets the impact when the native shouldDamage allows it. The block
        // position is taken 0.01 below the entity's position, so an entity standing exactly on a
        // block top maps to the block under its feet: y 64.0 becomes 63.99, which lies in block
        // row 63.
        if (attack.shouldDamage(hit.m_82443_()))
            NeoTriBeamImpact.hit(attack, BlockPos.m_274446_(hit.m_82443_().m_20182_().m_82520_(0, -0.01, 0)), hit.m_82443_());
        // The native handler is cancelled even when shouldDamage refuses, so a handled attack
        // never falls back to native entity damage.
        ci.cancel();
    }

    @Inject(method = "onHitBlock", at = @At("HEAD"), cancellable = true)
    private void betterki$neoBlock(final BlockHitResult hit, final CallbackInfo ci) {
        final KiBlastEntity attack = (KiBlastEntity) (Object) this;
        if (!NeoTriBeamImpact.handles(attack)) return;
        NeoTriBeamImpact.hit(attack, hit.m_82425_(), null);
        ci.cancel();
    }

    @WrapOperation(method = "onKiTick", remap = false, at = @At(value = "INVOKE",
            target = "Lcom/dragonminez/common/init/entities/ki/KiBlastEntity;eatKiSphere(Lnet/minecraft/core/BlockPos;F)Z"))
    private boolean betterki$noRoundTunnel(
            final KiBlastEntity attack,
            final BlockPos center,
            final float radius,
            final Operation<Boolean> original
    ) {
        // This short-circuits: for handled attacks eatKiSphere is never called and false is
        // reported, so no round tunnel is carved. Other attacks get the original call and its
        // result.
        return !NeoTriBeamImpact.handles(attack) && original.call(attack, center, radius);
    }

    @Inject(method = "pulseAreaDamage", remap = false, at = @At("HEAD"), cancellable = true)
    private void betterki$impactOnly(final CallbackInfo ci) {
        if (NeoTriBeamImpact.handles((KiBlastEntity) (Object) this)) ci.cancel();
    }

    @Inject(method = "explodeAndDie", remap = false, at = @At("HEAD"), cancellable = true)
    private void betterki$noRoundExpiry(final CallbackInfo ci) {
        final KiBlastEntity attack = (KiBlastEntity) (Object) this;
        if (!NeoTriBeamImpact.handles(attack)) return;
        // Handled attacks are discarded directly instead of running the native expiry, so running
        // out never produces a round explosion.
        attack.m_146870_();
        ci.cancel();
    }
}
