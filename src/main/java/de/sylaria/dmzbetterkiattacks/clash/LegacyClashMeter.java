/*
 * Meter used when the seeded clash state packet is missing. The ClashParticipant steps its own
 * meter, and a press is judged by where the meter phase sits at the moment of the press; the
 * client's time and marker are ignored.
 */
package de.sylaria.dmzbetterkiattacks.clash;

import com.dragonminez.common.combat.clash.ClashParticipant;
import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.BeamClashStateS2C;

import net.minecraft.server.level.ServerPlayer;

/** Fallback meter for DragonMineZ builds without the seeded clash state packet. */
public final class LegacyClashMeter implements NativeClashMeter {
    private final ServerPlayer player; private final ClashParticipant participant;
    /**
     * MIN_VALUE sentinels make sure the first tick and the first press always go through.
     */
    private long lastTick = Long.MIN_VALUE; private long lastPress = Long.MIN_VALUE;
    public LegacyClashMeter(AbstractKiProjectile source, ServerPlayer player) { this.player = player; participant = new ClashParticipant(source, player); }
    /**
     * Ticks that are not newer than the last one are dropped, so each game tick advances the meter
     * at most once.
     */
    @Override public void tick(long tick) { if (tick <= lastTick) return; lastTick = tick; participant.tickMeter(); }
    @Override public boolean press(float ignored, float ignoredMarker) {
        // Allows at most one press per m_46467_() value; a second press in the same tick returns
        // false without being registered.
        long now = player.m_284548_().m_46467_(); if (now == lastPress) return false; lastPress = now;
        // The phase is read before registerPlayerPress, so the green window from 0.78 to 0.96
        // inclusive is tested against the meter as it was when the press arrived.
        float phase = participant.meterPhase(); boolean green = phase >= 0.78F && phase <= 0.96F; participant.registerPlayerPress(); return green;
    }
    @Override public void sync(float advantage, int selfColor, int foeColor, int foe, double x, double y, double z) {
        // This packet form has no foe color or position, so foeColor and x, y, z are not sent.
        NetworkHandler.sendToPlayer(new BeamClashStateS2C(true, participant.meterPhase(), 0.78F, 0.96F, advantage, selfColor, foe), player);
    }
    @Override public void close() { NetworkHandler.sendToPlayer(BeamClashStateS2C.inactive(), player); }
}
