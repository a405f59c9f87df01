/*
 * Hooks the native technique tick handler so that, for charges the policy accepts, the 175 percent
 * ceiling used while charging and on release becomes the configured maximum and the per-tick
 * charge step is replaced. Below 100 percent the charge fills in the configured time; past 100 the
 * native rate stays unless config turns it off.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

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

@Mixin(value = TickHandler.class, remap = false)
public abstract class ChargeMixin {
    /**
     * Exactly two 175 literals must match in the method or injection fails; each is swapped only
     * when the policy reports a charge.
     */
    @ModifyConstant(method = "handleTechniqueCharge", constant = @Constant(floatValue = 175F), require = 2, allow = 2)
    private static float cap(float nativeCap, ServerPlayer player, StatsData data) {
        return TechniquePolicy.charging(data) ? KiConfig.max() : nativeCap;
    }

    @ModifyConstant(method = "resolveKiAttackOnRelease", constant = @Constant(floatValue = 175F), require = 1, allow = 1)
    private static float release(float nativeCap, ServerPlayer player, StatsData data, Techniques t) {
        return TechniquePolicy.charging(data) ? KiConfig.max() : nativeCap;
    }

    // Local 17 holds the per-tick charge increment.
    @ModifyVariable(method = "handleTechniqueCharge", at = @At("STORE"), index = 17, require = 1, allow = 1)
    private static float rate(float nativeRate, ServerPlayer player, StatsData data) {
        if (!TechniquePolicy.charging(data)) return nativeRate;
        KiAttackData attack = (KiAttackData) data.getTechniques().getUnlockedTechniques().get(data.getTechniques().getChargingTechniqueId());
        if (attack.isInstantCast()) return nativeRate;
        float percent = data.getTechniques().getTechniqueChargePercent();
        // Below 100 the step is capped at the remaining distance, so the charge lands exactly on
        // 100 instead of overshooting it.
        if (percent < 100.0F) return DamageCurve.fastRate(percent, KiConfig.TIME.get());
        // Past 100 with original speed off, the same full-charge step applies without that cap;
        // e.g. 0.35 s adds about 14.29 per tick.
        return KiConfig.ORIGINAL_SPEED.get() ? nativeRate : 100.0F / (float) Math.max(1.0, Math.ceil(KiConfig.TIME.get() * 20.0));
    }
}
