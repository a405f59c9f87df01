// Stand-in for the host mod's PredefinedTechniques: the registry of built-in Ki attack templates by id.
package com.dragonminez.common.stats.techniques;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PredefinedTechniques {
    public static final Map<String, KiAttackData> REGISTRY = new LinkedHashMap<>();

    private PredefinedTechniques() {
    }
}
