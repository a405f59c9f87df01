/*
 * Adds a donation flag to `KiAttackData` through the `DonationTechnique` interface, stores it in
 * the technique's NBT, and, while the feature is enabled, overrides cost, charge time and
 * instant-cast for techniques that qualify. A technique qualifies only when the flag is set, its
 * ki type is `SMALL_BALL` and its effective utility is `DAMAGE`.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.KiAttackData;

import de.sylaria.dmzbetterkiattacks.donation.DonationConfig;
import de.sylaria.dmzbetterkiattacks.donation.DonationTechnique;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = KiAttackData.class, remap = false)
public abstract class DonationTechniqueMixin implements DonationTechnique {
    /**
     * The raw stored flag. Read it through the no-argument `betterki$donation()`, which applies
     * the type and utility filter.
     */
    @Unique
    private boolean betterki$donation;

    @Override
    public boolean betterki$donation() {
        KiAttackData technique = (KiAttackData) (Object) this;
        // For example, the flag set on a technique whose ki type is not `SMALL_BALL` still returns
        // false.
        return betterki$donation && technique.getKiType() == KiAttackData.KiType.SMALL_BALL
                && technique.getEffectiveUtility() == KiAttackData.Utility.DAMAGE;
    }

    @Override
    public void betterki$donation(boolean enabled) {
        betterki$donation = enabled;
    }

    @Inject(method = "save", at = @At("RETURN"))
    private void saveDonation(CallbackInfoReturnable<CompoundTag> ci) {
        // Saves the filtered value, so a flag set on a technique that does not qualify is written
        // as false and lost after the next load.
        ci.getReturnValue().m_128379_("BetterKiFullDonation", betterki$donation());
    }

    @Inject(method = "load", at = @At("TAIL"))
    private void loadDonation(CompoundTag tag, CallbackInfo ci) {
        // `TAIL` runs after the original load has finished reading the tag.
        betterki$donation = tag.m_128471_("BetterKiFullDonation");
    }

    @Inject(method = "getCalculatedCost", at = @At("RETURN"), cancellable = true)
    private void donationCost(StatsData stats, CallbackInfoReturnable<Double> ci) {
        // Injected at `RETURN`, so the original cost is still computed and then replaced with 0.
        if (betterki$donation() && DonationConfig.ENABLED.get()) ci.setReturnValue(0D);
    }

    @Inject(method = "getBaseChargeTicks", at = @At("HEAD"), cancellable = true)
    private void donationTime(CallbackInfoReturnable<Integer> ci) {
        // The charge duration comes from the same `CHARGE_TICKS` setting that the charge-rate hook
        // divides by.
        if (betterki$donation() && DonationConfig.ENABLED.get()) ci.setReturnValue(DonationConfig.CHARGE_TICKS.get());
    }

    @Inject(method = "isInstantCast", at = @At("HEAD"), cancellable = true)
    private void donationSlow(CallbackInfoReturnable<Boolean> ci) {
        // Forcing false makes a donation technique go through charging instead of casting at once.
        if (betterki$donation() && DonationConfig.ENABLED.get()) ci.setReturnValue(false);
    }
}
