/*
 * Holds still any KiBlastEntity that LiveClashes.owns reports as taken by a clash. Owned blasts
 * that are not Omega skip their native tick and have their motion zeroed. Entity and block hits
 * are cancelled for every owned blast, Omega or not, so the clash alone decides the outcome.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;

import de.sylaria.dmzbetterkiattacks.clash.LiveClashes;
import de.sylaria.dmzbetterkiattacks.omega.OmegaAttack;

import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KiBlastEntity.class)
public abstract class OmegaClashBallMixin {

    @Inject(method = "onKiTick", remap = false, at = @At("HEAD"), cancellable = true)
    private void hold(final CallbackInfo ci) {
        final KiBlastEntity attack = (KiBlastEntity) (Object) this;
        if (OmegaAttack.is(attack) || !LiveClashes.owns(attack)) return;
        // Motion is set to zero on every tick while the blast is held, and the native tick is
        // skipped.
        attack.m_20256_(Vec3.f_82478_);
        ci.cancel();
    }

    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true)
    private void entity(final EntityHitResult hit, final CallbackInfo ci) {
        if (LiveClashes.owns((KiBlastEntity) (Object) this)) ci.cancel();
    }

    @Inject(method = "onHitBlock", at = @At("HEAD"), cancellable = true)
    private void block(final BlockHitResult hit, final CallbackInfo ci) {
        if (LiveClashes.owns((KiBlastEntity) (Object) this)) ci.cancel();
    }
}
