// Stand-in for the host mod's ProgressionSyncS2C: syncs the player's progression (skills and techniques) to the client; keeps which player it is for.
package com.dragonminez.common.network.S2C;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class ProgressionSyncS2C {
    public final UUID playerId;

    public ProgressionSyncS2C(Player player) {
        this.playerId = player.m_20148_();
    }
}
