// Stand-in for the host mod's StatsProvider: every player has one StatsData, kept by UUID; other entities have none.
package com.dragonminez.common.stats;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class StatsProvider {
    private static final Map<UUID, StatsData> STATS = new HashMap<>();

    private StatsProvider() {
    }

    public static Optional<StatsData> get(StatsCapability capability, Entity entity) {
        if (capability == null || !(entity instanceof Player player)) return Optional.empty();
        return Optional.of(STATS.computeIfAbsent(player.m_20148_(), id -> new StatsData()));
    }
}
