/*
 * Chooses the meter implementation once, based on which BeamClashStateS2C constructor signature
 * the installed DragonMineZ build has.
 */
package de.sylaria.dmzbetterkiattacks.clash;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;

import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;

import net.minecraft.server.level.ServerPlayer;

public final class NativeMeters {
    private NativeMeters() {}
    /**
     * Checked once when the class loads; the descriptor is the constructor ModernClashMeter.sync
     * calls, and if it exists the seeded meter is used.
     */
    private static final boolean SEEDED = DmzGeneration.hasMethod("com.dragonminez.common.network.S2C.BeamClashStateS2C", "<init>", "(ZJJFIIIDDDI)V");
    public static NativeClashMeter open(AbstractKiProjectile source, ServerPlayer player, long startTick) {
        return SEEDED ? new ModernClashMeter(source, player, startTick) : new LegacyClashMeter(source, player);
    }
}
