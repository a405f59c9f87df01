// Stand-in for the host mod's NpcDispositionService: why a master refuses to serve a player, as set on it (null when it serves).
package com.dragonminez.common.alignment;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public final class NpcDispositionService {
    private static final Map<String, String> BLOCKERS = new HashMap<>();

    private NpcDispositionService() {
    }

    public static void setServiceBlocker(Player player, String masterName, String reason) {
        String key = player.m_20148_() + "/" + masterName;
        if (reason == null) BLOCKERS.remove(key);
        else BLOCKERS.put(key, reason);
    }

    public static String getServiceBlocker(Player player, String masterName) {
        return BLOCKERS.get(player.m_20148_() + "/" + masterName);
    }
}
