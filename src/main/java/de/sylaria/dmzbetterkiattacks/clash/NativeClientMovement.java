package de.sylaria.dmzbetterkiattacks.clash;

import com.dragonminez.common.stats.StatsData;

import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;

import net.minecraft.world.entity.player.Player;

/** Safe facade: a new StatsData accessor is evaluated only after DmzGeneration.modern() is true. */
public final class NativeClientMovement {
    private NativeClientMovement() {}
    /**
     * The short-circuit && means ModernClientMovement is never reached while modern() is false.
     */
    public static boolean steerable(Player player) {
        return DmzGeneration.modern() && ModernClientMovement.steerable(player);
    }
    public static boolean extraLocked(StatsData data) {
        return DmzGeneration.modern() && ModernClientMovement.extraLocked(data);
    }
}
