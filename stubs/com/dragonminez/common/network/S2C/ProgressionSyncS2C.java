// Stand-in for the host mod's ProgressionSyncS2C: syncs the player's progression (skills and techniques) to the client.
package com.dragonminez.common.network.S2C;

import net.minecraft.world.entity.player.Player;

public class ProgressionSyncS2C {
    public ProgressionSyncS2C(Player player) {
    }
}
