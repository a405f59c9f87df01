// Stand-in for the host mod's BeamClashManager: the host's own beam clashes and their presses and press feedback,
// which the stand-in does not run, so no player is in one.
package com.dragonminez.common.combat.clash;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class BeamClashManager {
    private BeamClashManager() {
    }

    public static boolean isClashing(UUID player) {
        return false;
    }

    // A clash key press with the client's meter clock and marker.
    public static void handlePlayerPress(ServerPlayer player, float clientClock, float clientMarker) {
    }

    public static void playPressFeedback(ServerPlayer player, ClashMeter.Grade grade) {
    }
}
