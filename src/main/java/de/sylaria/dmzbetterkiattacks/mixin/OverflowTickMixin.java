/*
 * Keeps ki energy that is already above the player's maximum from being pulled back down by the
 * per-tick energy update. It wraps both setCurrentEnergy calls in the tick lambda and drops a call
 * only when donation is enabled, the resources are marked as overflow-eligible, and the new value
 * would not go below the maximum. Any other write, including a drain below the maximum, still goes
 * through.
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
public abstract class OverflowTickMixin {

    /**
     * Exactly two setCurrentEnergy calls must match, so the mixin fails at load if the lambda
     * gains or loses one; player and stats are the lambda's own arguments, captured after the
     * Operation.
     */
    @WrapOperation(
            method = "lambda$onPlayerTick$0",
            at = @At(value = "INVOKE",
                    target = "Lcom/dragonminez/common/stats/character/Resources;setCurrentEnergy(F)V"),
            require = 2, allow = 2
    )
    private static void preserveDonation(Resources resources, float requested,
                                         Operation<Void> original, ServerPlayer player, StatsData stats) {
        // Example with a maximum of 100: current 150 and a requested 100 keeps 150; current 150
        // and a requested 80 writes 80; current 90 always writes.
        boolean preserve = DonationConfig.ENABLED.get()
                && resources instanceof OverflowEnergy energy
                && energy.betterki$overflowEligible()
                && resources.getCurrentEnergy() > stats.getMaxEnergy()
                && requested >= stats.getMaxEnergy();
        if (!preserve) {
            original.call(resources, requested);
        }
    }
}
