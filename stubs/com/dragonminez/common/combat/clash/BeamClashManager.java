// Stand-in for the host mod's BeamClashManager: the host's own beam clashes by player, their presses and press feedback.
package com.dragonminez.common.combat.clash;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class BeamClashManager {
    private static final Map<UUID, ClashParticipant> PARTICIPANTS = new HashMap<>();
    private static final Map<UUID, ClashMeter.Grade> FEEDBACK = new HashMap<>();

    private BeamClashManager() {
    }

    public static void join(ClashParticipant participant) {
        PARTICIPANTS.put(participant.getPlayer().m_20148_(), participant);
    }

    public static void leave(UUID player) {
        PARTICIPANTS.remove(player);
    }

    public static boolean isClashing(UUID player) {
        return PARTICIPANTS.containsKey(player);
    }

    // A clash key press with the client's meter clock and marker; ignored outside a host clash.
    public static void handlePlayerPress(ServerPlayer player, float clientClock, float clientMarker) {
        ClashParticipant participant = PARTICIPANTS.get(player.m_20148_());
        if (participant == null) return;
        playPressFeedback(player, participant.registerPlayerPress(clientClock, clientMarker, clientClock, clientClock, player.f_8943_));
    }

    public static void playPressFeedback(ServerPlayer player, ClashMeter.Grade grade) {
        FEEDBACK.put(player.m_20148_(), grade);
    }

    public static ClashMeter.Grade lastFeedback(UUID player) {
        return FEEDBACK.get(player);
    }
}
