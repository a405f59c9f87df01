/*
 * Guards `TechniqueDispatcher.executeKiAttack` for donation attacks. Before the attack runs, it
 * refuses partial or invalid charges. After a successful full-charge run, it triggers the donation
 * payment.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.TechniqueDispatcher;

import de.sylaria.dmzbetterkiattacks.donation.DonationConfig;
import de.sylaria.dmzbetterkiattacks.donation.FullKiDonation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TechniqueDispatcher.class, remap = false)
public abstract class DonationDispatcherMixin {
    @Inject(method = "executeKiAttack", at = @At("HEAD"), cancellable = true)
    private static void fullChargeOnly(LivingEntity owner, Level level, KiAttackData attack, StatsData stats, float charge, CallbackInfoReturnable<Boolean> ci) {
        // `&&` binds tighter than `||`, so a donation attack is refused when the feature is
        // disabled, when the charge is NaN or infinite, or when the charge is at least 0.05 and is
        // either below 0.9999 or backed by no current energy. Traces: 0.5 is refused; 1.0 with
        // energy 0 is refused; 0.01 passes through to the original.
        if (FullKiDonation.is(attack) && (!DonationConfig.ENABLED.get()
                || !Float.isFinite(charge) || charge >= 0.05F && (charge < 0.9999F
                || stats.getResources().getCurrentEnergy() <= 0F))) {
            // Returning false here also skips the original method body.
            ci.setReturnValue(false);
        }
    }

    @Inject(method = "executeKiAttack", at = @At("RETURN"))
    private static void oncePaid(LivingEntity owner, Level level, KiAttackData attack, StatsData stats, float charge, CallbackInfoReturnable<Boolean> ci) {
        // `getReturnValueZ` reads the boolean result of the original. Payment needs a true result,
        // a charge of at least 0.9999, and a server player owner, so the sub-0.05 charges let
        // through above never pay.
        if (ci.getReturnValueZ() && charge >= 0.9999F && FullKiDonation.is(attack) && owner instanceof ServerPlayer player) {
            FullKiDonation.pay(player, attack);
        }
    }
}
