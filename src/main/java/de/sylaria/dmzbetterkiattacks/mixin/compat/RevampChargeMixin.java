/*
 * Rewrites locals of the mod's TickHandler as they are stored. When TechniquePolicy.charging
 * accepts the player's data, the charge target and the released charge are capped at
 * KiConfig.max(), and the per-tick charge rate is replaced. Otherwise each value passes through
 * unchanged.
 */
package de.sylaria.dmzbetterkiattacks.mixin.compat;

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
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = TickHandler.class, remap = false)
public abstract class RevampChargeMixin {
  /**
   * Local slot 15 is taken as the charge target. With require and allow both 1, loading fails
   * unless exactly one store to that slot matches.
   */
  @ModifyVariable(method = "handleTechniqueCharge", at = @At("STORE"), index = 15, require = 1, allow = 1)
  private static float ceiling(float revampTarget, ServerPlayer player, StatsData data) {
    return TechniquePolicy.charging(data) ? Math.min(revampTarget, KiConfig.max()) : revampTarget;
  }

  @ModifyVariable(method = "resolveKiAttackOnRelease", at = @At("STORE"), index = 3, require = 1, allow = 1)
  private static float release(float revampCharge, ServerPlayer player, StatsData data, Techniques techniques) {
    return TechniquePolicy.charging(data) ? Math.min(revampCharge, KiConfig.max()) : revampCharge;
  }

  @ModifyVariable(method = "handleTechniqueCharge", at = @At("STORE"), index = 17, require = 1, allow = 1)
  private static float rate(float nativeRate, ServerPlayer player, StatsData data) {
    if (!TechniquePolicy.charging(data)) {
      return nativeRate;
    }
    // Instant-cast techniques keep the native rate, so only charged attacks are reshaped.
    if (((KiAttackData) data.getTechniques().getUnlockedTechniques().get(data.getTechniques().getChargingTechniqueId())).isInstantCast()) {
      return nativeRate;
    }
    float current = data.getTechniques().getTechniqueChargePercent();
    // Below 100% the rate comes from DamageCurve.fastRate, given the current percent and the
    // configured time. Beyond it, a TIME of 2.5 gives 50 ticks and 2.0 per tick.
    if (current < 100.0F) {
      return DamageCurve.fastRate(current, KiConfig.TIME.get());
    }
    // Past 100%: either keep the native rate or spread 100% over the configured time in ticks
    return KiConfig.ORIGINAL_SPEED.get() ? nativeRate : 100.0F / (float) Math.max(1.0, Math.ceil(KiConfig.TIME.get() * 20.0));
  }
}
