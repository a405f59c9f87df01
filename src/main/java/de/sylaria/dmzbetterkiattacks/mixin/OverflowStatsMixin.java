/*
 * Applies the Ki donation strength factor from FullKiDonation to four StatsData damage getters. It
 * also stops energy regeneration while a Resources overflow is active and energy is at or above
 * the maximum, so regen does not act on donated energy.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.StatsData;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import de.sylaria.dmzbetterkiattacks.donation.FullKiDonation;
import de.sylaria.dmzbetterkiattacks.donation.OverflowEnergy;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = StatsData.class, remap = false)
public abstract class OverflowStatsMixin {

    /** Nested strength reads must scale the resolved parent outcome only once. */
    @Unique
    private int betterki$strengthDepth;

    @WrapMethod(method = {"getMeleeDamage", "getStrikeDamage", "getKiDamage", "getKiAttackDamageModifier"})
    private double strength(final Operation<Double> original) {
        // The post-increment means only the call that found the depth at 0 scales its result. A
        // wrapped getter called from inside another sees depth 1 and returns its raw value, so a
        // strength of 1.5 is applied once to the outer result, not squared.
        final boolean outer = this.betterki$strengthDepth++ == 0;
        try {
            final double value = original.call();
            return outer ? value * FullKiDonation.strength((StatsData) (Object) this) : value;
        } finally {
            // The finally block keeps the counter balanced if the getter throws, so later reads
            // still scale.
            this.betterki$strengthDepth--;
        }
    }

    @Inject(method = "getEnergyRegenPerSecond", at = @At("HEAD"), cancellable = true)
    private void noOverflowRegen(final boolean charging, final CallbackInfoReturnable<Double> ci) {
        final StatsData data = (StatsData) (Object) this;
        if (data.getResources() instanceof OverflowEnergy overflow
                && overflow.betterki$overflowEligible()
                && data.getResources().getCurrentEnergy() >= data.getMaxEnergy()) {
            // Returning 0 replaces the native regen calculation entirely for this case.
            ci.setReturnValue(0.0D);
        }
    }
}
