// Stand-in for the host mod's ResourceSyncS2C: syncs the player's resources to the client.
package com.dragonminez.common.network.S2C;

import net.minecraft.world.entity.player.Player;

public class ResourceSyncS2C {
    public ResourceSyncS2C(Player player) {
    }
}
