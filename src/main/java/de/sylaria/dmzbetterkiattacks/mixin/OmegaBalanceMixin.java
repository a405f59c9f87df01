/*
 * Scales the native damage multiplier and Ki cost of the technique whose id is
 * betterki_omega_blaster by the OmegaConfig factors. Every other technique keeps its native value.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.KiAttackData;

import de.sylaria.dmzbetterkiattacks.omega.OmegaConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = KiAttackData.class, remap = false)
public abstract class OmegaBalanceMixin {

    @Inject(method = "getConfiguredDamageMultiplier", at = @At("RETURN"), cancellable = true)
    private void betterki$omegaDamage(final CallbackInfoReturnable<Float> ci) {
        if (!"betterki_omega_blaster".equals(((KiAttackData) (Object) this).getId())) return;
        // Because this is injected at RETURN, the native value is computed first and then
        // multiplied. For example, a native multiplier of 2.0 with DAMAGE 1.5 gives 3.0.
        ci.setReturnValue(ci.getReturnValueF() * OmegaConfig.DAMAGE.get().floatValue());
    }

    @Inject(method = "getCalculatedCost", at = @At("RETURN"), cancellable = true)
    private void betterki$omegaCost(final StatsData stats, final CallbackInfoReturnable<Double> ci) {
        if (!"betterki_omega_blaster".equals(((KiAttackData) (Object) this).getId())) return;
        // Cost follows the same pattern: a native cost of 100 with KI_COST 0.5 yields 50.
        ci.setReturnValue(ci.getReturnValueD() * OmegaConfig.KI_COST.get());
    }
}
