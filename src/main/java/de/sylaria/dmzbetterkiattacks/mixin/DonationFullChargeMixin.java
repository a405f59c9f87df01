/*
 * While the donation feature is enabled, `KiAttackData.requiresFullCharge` reports true for
 * donation techniques; every other technique keeps its original answer.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.techniques.KiAttackData;

import de.sylaria.dmzbetterkiattacks.donation.DonationConfig;
import de.sylaria.dmzbetterkiattacks.donation.FullKiDonation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = KiAttackData.class, remap = false)
public abstract class DonationFullChargeMixin {
    @Inject(method = "requiresFullCharge", at = @At("HEAD"), cancellable = true)
    private void donationFull(CallbackInfoReturnable<Boolean> ci) {
        // When the config is off, the hook does nothing, and the dispatcher guard then refuses
        // donation attacks by itself.
        if (FullKiDonation.is((KiAttackData) (Object) this) && DonationConfig.ENABLED.get()) {
            ci.setReturnValue(true);
        }
    }
}
