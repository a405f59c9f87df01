// Stand-in for the host mod's StatsCapability: the key under which a player's StatsData is looked up.
package com.dragonminez.common.stats;

public final class StatsCapability {
    public static final StatsCapability INSTANCE = new StatsCapability();

    private StatsCapability() {
    }
}
