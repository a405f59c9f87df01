// Stand-in for the host mod's TechniqueConfig: per Ki type settings, kept as set on them.
package com.dragonminez.common.config;

import java.util.EnumMap;
import java.util.Map;

import com.dragonminez.common.stats.techniques.KiAttackData;

/**
 * The first lookup of a Ki type creates its settings with multiplier 1.0 and radius 0, and later
 * lookups return that same object.
 */
public class TechniqueConfig {
    private final Map<KiAttackData.KiType, TechniqueTypeConfig> kiTypes = new EnumMap<>(KiAttackData.KiType.class);

    public TechniqueTypeConfig getKiTypeConfig(KiAttackData.KiType type) {
        return kiTypes.computeIfAbsent(type, ignored -> new TechniqueTypeConfig());
    }

    public static class TechniqueTypeConfig {
        private double destructionMultiplier = 1.0;
        private double maxDestructionRadius;

        public double getDestructionMultiplier() {
            return destructionMultiplier;
        }

        public void setDestructionMultiplier(double destructionMultiplier) {
            this.destructionMultiplier = destructionMultiplier;
        }

        // Zero means no limit.
        public double getMaxDestructionRadius() {
            return maxDestructionRadius;
        }

        public void setMaxDestructionRadius(double maxDestructionRadius) {
            this.maxDestructionRadius = maxDestructionRadius;
        }
    }
}
