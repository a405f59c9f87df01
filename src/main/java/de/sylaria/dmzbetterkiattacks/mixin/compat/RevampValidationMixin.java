/*
 * Wraps the charge-percent setter on Techniques. For techniques that TechniquePolicy.normal
 * accepts, both the incoming value and the stored field are clamped. Other techniques keep the
 * setter's plain behaviour.
 */
package de.sylaria.dmzbetterkiattacks.mixin.compat;

import com.dragonminez.common.stats.techniques.Techniques;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import de.sylaria.dmzbetterkiattacks.KiConfig;
import de.sylaria.dmzbetterkiattacks.TechniquePolicy;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = Techniques.class, remap = false)
public abstract class RevampValidationMixin {
  @Shadow
  private float techniqueChargePercent;

  @WrapMethod(method = "setTechniqueChargePercent(F)V", require = 1, allow = 1)
  private void validate(float percent, Operation<Void> original) {
    Techniques techniques = (Techniques) (Object) this;
    boolean normal = TechniquePolicy.normal(techniques.getUnlockedTechniques().get(techniques.getChargingTechniqueId()));
    if (normal) {
      percent = bounded(percent);
    }
    original.call(percent);
    // Clamp again in case the original setter altered the stored value
    if (normal) {
      techniqueChargePercent = bounded(techniqueChargePercent);
    }
  }

  /**
   * Non-finite input (NaN or infinity) becomes 0. Otherwise the value is clamped to 0 through
   * KiConfig.max(), so with a max of 150, 180 stores 150 and -3 stores 0.
   */
  private static float bounded(float value) {
    return Float.isFinite(value) ? Math.max(0.0F, Math.min(KiConfig.max(), value)) : 0.0F;
  }
}
