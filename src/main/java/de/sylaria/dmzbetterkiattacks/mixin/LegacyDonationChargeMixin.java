/*
 * Rewrites three locals in the tick handler's technique charge and release paths, and each rewrite
 * is keyed on FullKiDonation.charging(stats). The cap and per-tick rate locals are replaced inside
 * handleTechniqueCharge, and the released power local inside resolveKiAttackOnRelease. When no
 * donation is charging, all three values pass through unchanged.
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

/**
 * While a full-ki donation is charging, the technique charges up to 100% at the
 * configured rate and is released at no more than 100%.
 */
@Mixin(value = TickHandler.class, remap = false, priority = 900)
public abstract class LegacyDonationChargeMixin {
    /**
     * The index values are local-variable slots in the host method. With require and allow both 1,
     * each injector must match exactly one store, or loading fails.
     */
    @ModifyVariable(method = "handleTechniqueCharge", at = @At("STORE"), index = 15, require = 1,
            allow = 1)
    private static float donationCap(float max, ServerPlayer player, StatsData stats) {
        return FullKiDonation.charging(stats) ? 100.0F : max;
    }

    @ModifyVariable(method = "handleTechniqueCharge", at = @At("STORE"), index = 17, require = 1,
            allow = 1)
    private static float donationRate(float speed, ServerPlayer player, StatsData stats) {
        // The rate is set so the cap of 100 is reached in the configured tick count; for example,
        // 40 ticks gives 2.5 per tick.
        return FullKiDonation.charging(stats) ? 100.0F / DonationConfig.CHARGE_TICKS.get() : speed;
    }

    @ModifyVariable(method = "resolveKiAttackOnRelease", at = @At("STORE"), index = 3,
            require = 1, allow = 1)
    private static float donationRelease(float power, ServerPlayer player, StatsData stats,
            Techniques techniques) {
        // Only clamps downward, so a power already below 100 is released as it was.
        return FullKiDonation.charging(stats) ? Math.min(100.0F, power) : power;
    }
}
