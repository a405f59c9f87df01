/*
 * Rewrites three locals in TickHandler's technique charging through ModifyVariable hooks: the
 * charge target stored in handleTechniqueCharge, the charge stored in resolveKiAttackOnRelease,
 * and the per-tick rate read at the getStatus call between getBaseChargeTicks and the first
 * Math.min. Each hook returns the native value untouched unless TechniquePolicy.charging(stats) is
 * true, so the three hooks work independently and need no call order. The locals are picked by
 * slot index (15, 3 and 17), and require = 1 makes the mixin fail to apply if a target cannot be
 * found.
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
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Slice;

/**
 * Corrects the technique charge values computed in TickHandler: the charge ceiling, the charge
 * used on release and the per-tick charge rate.
 */
@Mixin(value = TickHandler.class, remap = false)
public abstract class RevampCharge22Mixin {
    /** Caps the charge target at the configured maximum while a technique is charging. */
    @ModifyVariable(method = "handleTechniqueCharge",
            at = @At("STORE"), index = 15, require = 1, allow = 1)
    private static float ceiling(final float target, final ServerPlayer player, final StatsData stats) {
        if (!TechniquePolicy.charging(stats)) return target;
        // With max() at 150, a target of 180 is cut to 150 while a target of 120 passes through
        // unchanged.
        return Math.min(target, KiConfig.max());
    }

    /** Caps the charge used on release at the configured maximum. */
    @ModifyVariable(method = "resolveKiAttackOnRelease",
            at = @At("STORE"), index = 3, require = 1, allow = 1)
    private static float release(final float charge,
                                 final ServerPlayer player, final StatsData stats, final Techniques techniques) {
        // This applies the same cap as ceiling, but to the value stored on the release path, so
        // the charge used on release cannot go above the configured maximum.
        if (!TechniquePolicy.charging(stats)) return charge;
        return Math.min(charge, KiConfig.max());
    }

    /** Replaces the native charge rate; instant casts keep it unchanged. */
    @ModifyVariable(method = "handleTechniqueCharge", at = @At(
                    value = "INVOKE",
                    target = "Lcom/dragonminez/common/stats/StatsData;getStatus()"
                            + "Lcom/dragonminez/common/stats/character/Status;"
            ),
            slice = @Slice(
                    from = @At(value = "INVOKE",
                            target = "Lcom/dragonminez/common/stats/techniques/KiAttackData;"
                                    + "getBaseChargeTicks()I"),
                    to = @At(value = "INVOKE",
                            target = "Ljava/lang/Math;min(FF)F", ordinal = 0)
            ), index = 17, require = 1, allow = 1)
    private static float rate(final float nativeRate, final ServerPlayer player, final StatsData stats) {
        if (!TechniquePolicy.charging(stats)) return nativeRate;
        if (((KiAttackData) stats.getTechniques().getUnlockedTechniques()
                .get(stats.getTechniques().getChargingTechniqueId())).isInstantCast()) return nativeRate;
        // Below full charge, the rate comes from DamageCurve.fastRate, which is given the current
        // charge percent and the configured TIME.
        if (stats.getTechniques().getTechniqueChargePercent() < 100F) {
            return DamageCurve.fastRate(stats.getTechniques().getTechniqueChargePercent(), KiConfig.TIME.get());
        }
        // At or past 100 percent, the rate is either the native one or a flat step that fills 100
        // percent over ceil(TIME * 20) ticks, with at least one tick. TIME 2.5 gives 50 ticks and
        // 2 percent per tick, while TIME 0 gives a single tick and 100 percent.
        return KiConfig.ORIGINAL_SPEED.get()
                ? nativeRate : 100F / (float) Math.max(1, Math.ceil(KiConfig.TIME.get() * 20D));
    }
}
