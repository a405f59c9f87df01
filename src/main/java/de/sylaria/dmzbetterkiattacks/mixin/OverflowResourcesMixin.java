/*
 * Lets Resources hold current energy above the stat maximum after a donation, tracked by a
 * per-instance eligibility flag. betterki$receive raises energy through OverflowMath and marks the
 * overflow. The setCurrentEnergy wrapper then lets native writes only lower overflowing energy,
 * never raise it. The flag is cleared once energy falls to the maximum, on reset, or when donation
 * is disabled, and it is saved, loaded and copied along with the resources.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.character.Resources;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import de.sylaria.dmzbetterkiattacks.donation.DonationConfig;
import de.sylaria.dmzbetterkiattacks.donation.OverflowEnergy;
import de.sylaria.dmzbetterkiattacks.donation.OverflowMath;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Resources.class, remap = false)
public abstract class OverflowResourcesMixin implements OverflowEnergy {

    @Shadow
    private float currentEnergy;
    @Shadow
    private StatsData statsData;

    /**
     * True while current energy is allowed to stay above getMaxEnergy; OverflowStatsMixin reads it
     * through betterki$overflowEligible.
     */
    @Unique
    private boolean betterki$eligible;

    @Override
    public boolean betterki$overflowEligible() {
        return this.betterki$eligible;
    }

    @Override
    public float betterki$receive(final float amount) {
        if (!DonationConfig.ENABLED.get() || this.statsData == null) return 0.0F;
        final float before = this.currentEnergy;
        // Returns the gain actually applied, which OverflowMath.receive may limit below amount, or
        // to zero, using the maximum and CAP.
        this.currentEnergy = OverflowMath.receive(before, amount,
                this.statsData.getMaxEnergy(), DonationConfig.CAP.get());
        // The flag is updated only when energy actually rose; a refused donation keeps the
        // previous state.
        if (this.currentEnergy > before)
            this.betterki$eligible = this.currentEnergy > this.statsData.getMaxEnergy();
        return this.currentEnergy - before;
    }

    @Override
    public void betterki$clearOverflow() {
        // Energy is clamped back to the maximum only when an overflow was active.
        if (this.betterki$eligible && this.statsData != null)
            this.currentEnergy = Math.min(this.currentEnergy, this.statsData.getMaxEnergy());
        this.betterki$eligible = false;
    }

    @WrapMethod(method = "setCurrentEnergy")
    private void retainUsableEnergy(final float energy, final Operation<Void> original) {
        if (!this.betterki$eligible || this.statsData == null) {
            original.call(energy);
            return;
        }
        // While overflowing, non-finite writes are dropped and energy stays unchanged.
        if (!Float.isFinite(energy)) return;
        final float normal = this.statsData.getMaxEnergy();
        if (!DonationConfig.ENABLED.get()) {
            this.betterki$clearOverflow();
            original.call(energy);
            return;
        }
        // Writes of 1 or less, and writes made once energy is no longer above the maximum, end the
        // overflow and go to the native setter, so draining to empty still works.
        if (!(this.currentEnergy > normal && energy > 1.0F)) {
            this.betterki$eligible = false;
            original.call(energy);
            return;
        }
        // Native writes can lower an overflow but never raise it. With current 150 and max 100,
        // writing 140 keeps 140 and the overflow, writing 160 keeps 150, and writing 90 gives 90
        // and clears the flag.
        this.currentEnergy = Math.min(this.currentEnergy, Math.max(0.0F, energy));
        if (this.currentEnergy <= normal) this.betterki$eligible = false;
    }

    @Inject(method = "reset", at = @At("TAIL"))
    private void resetOverflow(final CallbackInfo ci) {
        this.betterki$eligible = false;
    }

    @Inject(method = "save", at = @At("RETURN"))
    private void saveOverflow(final CallbackInfoReturnable<CompoundTag> ci) {
        ci.getReturnValue().m_128379_("BetterKiOverflow", this.betterki$eligible);
    }

    @Inject(method = "load", at = @At("TAIL"))
    private void loadOverflow(final CompoundTag tag, final CallbackInfo ci) {
        // A missing key reads as false, and the overflow is restored only when the loaded energy
        // is finite and positive.
        this.betterki$eligible = tag.m_128471_("BetterKiOverflow")
                && Float.isFinite(this.currentEnergy)
                && this.currentEnergy > 0.0F;
    }

    @Inject(method = "copyFrom", at = @At("TAIL"))
    private void copyOverflow(final Resources source, final CallbackInfo ci) {
        // Takes the source's flag, or false when the source does not implement the overflow
        // interface.
        this.betterki$eligible = source instanceof OverflowEnergy overflow
                && overflow.betterki$overflowEligible();
    }
}
