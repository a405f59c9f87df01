/*
 * Wraps both setCurrentEnergy calls in the host's per-player stats tick so that donated energy can
 * stay above the player's maximum. A write is skipped only when donation is enabled, the resources
 * object is an eligible OverflowEnergy, current energy already exceeds the maximum, and the new
 * amount is at least the maximum. Every other write goes through.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.character.Resources;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.sylaria.dmzbetterkiattacks.donation.DonationConfig;
import de.sylaria.dmzbetterkiattacks.donation.OverflowEnergy;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "com.dragonminez.server.events.players.StatsEvents", remap = false)
public abstract class LegacyOverflowTickMixin {
    @WrapOperation(method = "lambda$onPlayerTick$1", at = @At(value = "INVOKE",
            target = "Lcom/dragonminez/common/stats/character/Resources;setCurrentEnergy(F)V"),
            require = 2, allow = 2)
    private static void betterki$preserveDonation(Resources resources, float amount,
            Operation<Void> set, ServerPlayer player, StatsData stats) {
        // For example, with max 1000 and current 1400, a write of 1000 is dropped and 1400 stays,
        // but a write of 900 still goes through.
        if (DonationConfig.ENABLED.get() && resources instanceof OverflowEnergy energy
                && energy.betterki$overflowEligible()
                && resources.getCurrentEnergy() > stats.getMaxEnergy()
                && amount >= stats.getMaxEnergy()) {
            return;
        }
        set.call(resources, amount);
    }
}
