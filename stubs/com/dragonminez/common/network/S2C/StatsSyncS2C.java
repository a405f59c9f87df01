// Stand-in for the host mod's StatsSyncS2C: syncs the player's full stats to the client.
package com.dragonminez.common.network.S2C;

import net.minecraft.world.entity.player.Player;

public class StatsSyncS2C {
    public StatsSyncS2C(Player player) {
    }
}
