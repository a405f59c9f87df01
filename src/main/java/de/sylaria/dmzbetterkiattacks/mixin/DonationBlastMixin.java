/*
 * When `FullKiDonation.projectile` says a `KiBlastEntity` is a donation shot, its hit,
 * block-impact, area-pulse, explosion and clash behaviour is replaced. For any other blast every
 * hook does nothing and the original code runs.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;

import de.sylaria.dmzbetterkiattacks.donation.FullKiDonation;

import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(KiBlastEntity.class)
public abstract class DonationBlastMixin {
    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true)
    private void donate(EntityHitResult hit, CallbackInfo ci) {
        // The cast goes through `Object` because the mixin class is not a subtype of
        // `KiBlastEntity` at compile time.
        KiBlastEntity blast = (KiBlastEntity) (Object) this;
        if (FullKiDonation.projectile(blast)) {
            // The donation is applied to the entity that was hit, and cancelling skips the blast's
            // own entity-hit handling.
            FullKiDonation.hit(blast, hit.m_82443_());
            ci.cancel();
        }
    }

    @Inject(method = "onHitBlock", at = @At("HEAD"), cancellable = true)
    private void miss(BlockHitResult hit, CallbackInfo ci) {
        KiBlastEntity blast = (KiBlastEntity) (Object) this;
        if (FullKiDonation.projectile(blast)) {
            // The blast calls `m_146870_` only while `isFiring()` is true and `m_5776_()` on its
            // level is false. Whether or not that removal happens, the original block-hit logic is
            // always cancelled for donation shots.
            if (blast.isFiring() && !blast.m_9236_().m_5776_()) {
                blast.m_146870_();
            }
            ci.cancel();
        }
    }

    /**
     * `remap = false` because `pulseAreaDamage` and `explodeAndDie` are DragonMineZ's own methods.
     * Cancelling the pulse keeps a donation blast from spreading its effect to nearby entities.
     */
    @Inject(method = "pulseAreaDamage", at = @At("HEAD"), cancellable = true, remap = false)
    private void noAreaTransfer(CallbackInfo ci) {
        if (FullKiDonation.projectile((KiBlastEntity) (Object) this)) {
            ci.cancel();
        }
    }

    @Inject(method = "explodeAndDie", at = @At("HEAD"), cancellable = true, remap = false)
    private void noExplosion(CallbackInfo ci) {
        KiBlastEntity blast = (KiBlastEntity) (Object) this;
        if (FullKiDonation.projectile(blast)) {
            // The blast calls `m_146870_` instead of exploding.
            blast.m_146870_();
            ci.cancel();
        }
    }

    @Inject(method = "getClashRole", at = @At("HEAD"), cancellable = true, remap = false)
    private void noClash(CallbackInfoReturnable<AbstractKiProjectile.ClashRole> ci) {
        if (FullKiDonation.projectile((KiBlastEntity) (Object) this)) {
            // `setReturnValue` on a cancellable callback also skips the original, so donation
            // blasts always report `NONE`.
            ci.setReturnValue(AbstractKiProjectile.ClashRole.NONE);
        }
    }
}
