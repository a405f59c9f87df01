/*
 * Targets a TickHandler whose charge cap is the float literal 175.0F. While
 * TechniquePolicy.charging accepts the data, each matched literal, both during charging and on
 * release, is swapped for KiConfig.max(). The charge-rate local is rewritten just before a status
 * lookup, using the same rate rules as RevampChargeMixin.
 */
package de.sylaria.dmzbetterkiattacks.mixin.compat.dmz22;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.Techniques;
import com.dragonminez.server.events.players.TickHandler;

import de.sylaria.dmzbetterkiattacks.DamageCurve;
import de.sylaria.dmzbetterkiattacks.KiConfig;
import de.sylaria.dmzbetterkiattacks.TechniquePolicy;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Slice;

@Mixin(value = TickHandler.class, remap = false)
public abstract class Charge22Mixin {
  /**
   * With require and allow of 2, handleTechniqueCharge must contain exactly two 175.0F literals,
   * and each is replaced by the same value.
   */
  @ModifyConstant(method = "handleTechniqueCharge", constant = @Constant(floatValue = 175.0F), require = 2, allow = 2)
  private static float cap(float nativeCap, ServerPlayer player, StatsData data) {
    return TechniquePolicy.charging(data) ? KiConfig.max() : nativeCap;
  }

  @ModifyConstant(method = "resolveKiAttackOnRelease", constant = @Constant(floatValue = 175.0F), require = 1, allow = 1)
  private static float release(float nativeCap, ServerPlayer player, StatsData data, Techniques techniques) {
    return TechniquePolicy.charging(data) ? KiConfig.max() : nativeCap;
  }

  /**
   * The slice limits matching to the getStatus call between getBaseChargeTicks and the first
   * Math.min(FF). Local 17 is therefore rewritten right before that call rather than where it is
   * stored.
   */
  @ModifyVariable(
      method = "handleTechniqueCharge",
      at = @At(value = "INVOKE", target = "Lcom/dragonminez/common/stats/StatsData;getStatus()Lcom/dragonminez/common/stats/character/Status;"),
      slice = @Slice(
          from = @At(value = "INVOKE", target = "Lcom/dragonminez/common/stats/techniques/KiAttackData;getBaseChargeTicks()I"),
          to = @At(value = "INVOKE", target = "Ljava/lang/Math;min(FF)F", ordinal = 0)),
      index = 17,
      require = 1,
      allow = 1)
  private static float rate(float nativeRate, ServerPlayer player, StatsData data) {
    if (!TechniquePolicy.charging(data)) {
      return nativeRate;
    }
    if (((KiAttackData) data.getTechniques().getUnlockedTechniques().get(data.getTechniques().getChargingTechniqueId())).isInstantCast()) {
      return nativeRate;
    }
    float current = data.getTechniques().getTechniqueChargePercent();
    // At 100% or more, with ORIGINAL_SPEED off, a TIME of 2.5 gives ceil(50) = 50 ticks and 2.0
    // per tick. A TIME of 0.01 rounds up to 1 tick, so the whole 100 is added at once.
    if (current < 100.0F) {
      return DamageCurve.fastRate(current, KiConfig.TIME.get());
    }
    // Past 100%: either keep the native rate or spread 100% over the configured time in ticks
    return KiConfig.ORIGINAL_SPEED.get() ? nativeRate : 100.0F / (float) Math.max(1.0, Math.ceil(KiConfig.TIME.get() * 20.0));
  }
}
