/*
 * Rewrites three local float stores inside DragonMineZ's `TickHandler` so a donation technique
 * charges to exactly 100 at a fixed rate and releases with at most 100. Each hook targets a local
 * slot by index. With `require = 1` and `allow = 1`, exactly one matching store must be found,
 * otherwise mixin application fails.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.Techniques;
import com.dragonminez.server.events.players.TickHandler;

import de.sylaria.dmzbetterkiattacks.donation.DonationConfig;
import de.sylaria.dmzbetterkiattacks.donation.FullKiDonation;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = TickHandler.class, remap = false, priority = 900)
public abstract class DonationChargeMixin {
    @ModifyVariable(method = "handleTechniqueCharge", at = @At("STORE"), index = 15, require = 1, allow = 1)
    private static float donationCap(float target, ServerPlayer player, StatsData stats) {
        // For donation charging, the charge target is forced to 100 whatever value was computed.
        return FullKiDonation.charging(stats) ? 100F : target;
    }

    /**
     * `ordinal = 1` selects the second store into slot 17. For example, with `CHARGE_TICKS` at 40
     * the rate becomes 2.5, so a charge of 0 reaches 100 after 40 steps. A `CHARGE_TICKS` of 0
     * gives positive infinity through float division.
     */
    @ModifyVariable(method = "handleTechniqueCharge", at = @At(value = "STORE", ordinal = 1), index = 17, require = 1, allow = 1)
    private static float donationRate(float rate, ServerPlayer player, StatsData stats) {
        return FullKiDonation.charging(stats) ? 100F / DonationConfig.CHARGE_TICKS.get() : rate;
    }

    @ModifyVariable(method = "resolveKiAttackOnRelease", at = @At("STORE"), index = 3, require = 1, allow = 1)
    private static float donationRelease(float charge, ServerPlayer player, StatsData stats, Techniques techniques) {
        // Values at or below 100 pass through unchanged, so for example 130 becomes 100 and 60
        // stays 60.
        return FullKiDonation.charging(stats) ? Math.min(100F, charge) : charge;
    }
}
