/*
 * Newer-API helpers for ki barriers: whether a barrier's technique can merge, a model scale
 * figure, and a per-replacement upkeep cost.
 */
package de.sylaria.dmzbetterkiattacks.clash;

import com.dragonminez.common.init.entities.ki.KiBarrierEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.TechniqueData;

/** Direct adapters for the newer DragonMineZ shield API. */
public final class ModernShieldMechanics {
    private ModernShieldMechanics() {}
    public static boolean mergeable(KiBarrierEntity barrier) {
        // The barrier's m_19749_() entity must have stats, and its technique must be an unlocked
        // KiAttackData without a secondary effect.
        StatsData data = StatsProvider.get(StatsCapability.INSTANCE, barrier.m_19749_()).orElse(null); if (data == null) return false;
        TechniqueData technique = data.getTechniques().getUnlockedTechniques().get(barrier.getTechniqueId());
        return technique instanceof KiAttackData ki && ki.getSecondaryEffectType() == KiAttackData.SecondaryEffectType.NONE;
    }
    /**
     * Takes the largest of the three scaling axes, floored at 0.01; for scaling 1.2, 0.9 and 1.0
     * the result is 1.2.
     */
    public static float modelScale(StatsData data) { Float[] s = data.getCharacter().getResolvedModelScaling(); return Math.max(0.01F, Math.max(s[0], Math.max(s[1], s[2]))); }
    public static double upkeep(KiAttackData attack, StatsData data, float charge, int replacements) {
        // charge is scaled by 100 before costMultiplier, so 0.5 becomes 50; the halved cost is
        // split across replacements, with zero or negative replacements treated as 1.
        return 0.5D * attack.getCalculatedCost(data) * KiAttackData.costMultiplier(charge * 100F) * data.getKiAttackCostModifier() / Math.max(1, replacements);
    }
}
