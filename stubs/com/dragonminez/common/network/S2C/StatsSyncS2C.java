// Stand-in for the host mod's StatsSyncS2C: syncs the player's full stats to the client; keeps which player it is for.
package com.dragonminez.common.network.S2C;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class StatsSyncS2C {
    public final UUID playerId;

    public StatsSyncS2C(Player player) {
        this.playerId = player.m_20148_();
    }
}
