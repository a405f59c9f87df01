/*
 * Clamps values written through setTechniqueChargePercent to between zero and the configured
 * maximum, turning NaN or infinity into zero, but only when the policy accepts the technique now
 * being charged.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.techniques.TechniqueData;
import com.dragonminez.common.stats.techniques.Techniques;

import de.sylaria.dmzbetterkiattacks.KiConfig;
import de.sylaria.dmzbetterkiattacks.TechniquePolicy;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = Techniques.class, remap = false)
public abstract class ChargeValidationMixin {
    @ModifyVariable(method = "setTechniqueChargePercent", at = @At("HEAD"), argsOnly = true, require = 1, allow = 1)
    private float validate(float value) {
        Techniques techniques = (Techniques) (Object) this;
        TechniqueData data = techniques.getUnlockedTechniques().get(techniques.getChargingTechniqueId());
        // Other techniques keep whatever value the caller passed, including out-of-range ones.
        if (!TechniquePolicy.normal(data)) return value;
        return Float.isFinite(value) ? Math.max(0, Math.min(KiConfig.max(), value)) : 0;
    }
}
