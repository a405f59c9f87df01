/*
 * Scales the ki cost of the technique with id neo_kikoho by the configured multiplier while the
 * Neo Tri-Beam config is enabled. Other techniques, and the disabled case, keep DMZ's value.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.KiAttackData;

import de.sylaria.dmzbetterkiattacks.tribeam.NeoTriBeamConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = KiAttackData.class, remap = false)
public abstract class NeoTriBeamCostMixin {
    @Inject(method = "getCalculatedCost", at = @At("RETURN"), cancellable = true)
    private void betterki$neoCost(StatsData stats, CallbackInfoReturnable<Double> callback) {
        if (!"neo_kikoho".equals(((KiAttackData) (Object) this).getId())) return;
        if (NeoTriBeamConfig.ENABLED.get()) {
            // The multiplier is applied at return, to the cost DMZ already computed. Example: a
            // cost of 200 with a multiplier of 1.5 becomes 300.
            callback.setReturnValue(callback.getReturnValueD() * NeoTriBeamConfig.KI_COST.get());
        }
    }
}
