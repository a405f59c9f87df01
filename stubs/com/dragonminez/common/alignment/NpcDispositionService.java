// Stand-in for the host mod's NpcDispositionService: why a master refuses to serve a player; the host's refusal rules
// are not rebuilt, so every master serves (null).
package com.dragonminez.common.alignment;

import net.minecraft.world.entity.player.Player;

public final class NpcDispositionService {
    private NpcDispositionService() {
    }

    public static String getServiceBlocker(Player player, String masterName) {
        return null;
    }
}
