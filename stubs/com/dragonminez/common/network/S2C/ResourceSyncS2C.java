// Stand-in for the host mod's ResourceSyncS2C: syncs the player's resources to the client; keeps which player it is for.
package com.dragonminez.common.network.S2C;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class ResourceSyncS2C {
    public final UUID playerId;

    public ResourceSyncS2C(Player player) {
        this.playerId = player.m_20148_();
    }
}
