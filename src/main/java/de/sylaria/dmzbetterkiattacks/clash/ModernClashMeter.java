/*
 * Meter used when the seeded clash state packet exists. Server and client share a meter seed, so
 * the server can recompute the marker the client claims for a given clock value. A press is
 * accepted only if that clock lies in a window around server time and the marker matches, before
 * the participant grades it.
 */
package de.sylaria.dmzbetterkiattacks.clash;

import com.dragonminez.common.combat.clash.BeamClashManager;
import com.dragonminez.common.combat.clash.ClashMeter;
import com.dragonminez.common.combat.clash.ClashParticipant;
import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.BeamClashStateS2C;

import net.minecraft.server.level.ServerPlayer;

/** Meter for DragonMineZ builds with the seeded clash state packet. */
public final class ModernClashMeter implements NativeClashMeter {
    private final ServerPlayer player; private final ClashParticipant participant;
    /**
     * startNanos is taken when the meter is built and gives a wall-clock fallback that keeps
     * running even if game time stalls.
     */
    private final long startTick; private final long startNanos = System.nanoTime(); private long lastTick = Long.MIN_VALUE;
    public ModernClashMeter(AbstractKiProjectile source, ServerPlayer player, long startTick) { this.player = player; this.startTick = startTick; participant = new ClashParticipant(source, player); }
    /**
     * A tick before startTick is clamped to 0 so the meter never gets a negative offset.
     */
    @Override public void tick(long tick) { if (tick <= lastTick) return; lastTick = tick; participant.tickMeter((int) Math.max(0L, tick - startTick)); }
    @Override public boolean press(float clientClock, float clientMarker) {
        // Both clocks count ticks since the clash began; nanoseconds divided by 50,000,000 give
        // 50-millisecond units.
        float serverClock = player.m_284548_().m_46467_() - startTick; float monotonicClock = (System.nanoTime() - startNanos) / 50_000_000F;
        if (!Float.isFinite(clientClock) || !Float.isFinite(clientMarker) || clientClock < 0F || clientMarker < 0F || clientMarker > 1F) return false;
        // Tolerance in ticks, capped at 12; for example f_8943_ = 200 gives 200 / 50 + 2 = 6
        // ticks, and 600 or more hits the cap.
        float lag = Math.min(12F, Math.max(0, player.f_8943_) / 50F + 2F);
        // With serverClock 100 and lag 6, clocks below 94 are rejected, as are clocks more than 3
        // above the larger of the two server-side clocks.
        if (clientClock < serverClock - lag || clientClock > Math.max(serverClock, monotonicClock) + 3F) return false;
        ClashMeter.Sample verified = ClashMeter.sample(participant.meterSeed(), clientClock);
        // The marker the client reports must be within 0.06 of the value recomputed from the seed
        // at its claimed clock.
        if (Math.abs(verified.marker() - clientMarker) > 0.060F) return false;
        ClashMeter.Grade grade = participant.registerPlayerPress(clientClock, clientMarker, serverClock, monotonicClock, player.f_8943_);
        BeamClashManager.playPressFeedback(player, grade);
        // Feedback is played for every graded press, but only a non-null grade other than MISS
        // counts as accepted.
        return grade != null && grade != ClashMeter.Grade.MISS;
    }
    @Override public void sync(float advantage, int selfColor, int foeColor, int foe, double x, double y, double z) {
        NetworkHandler.sendToPlayer(new BeamClashStateS2C(true, startTick, participant.meterSeed(), advantage, selfColor, foeColor, foe, x, y, z, 0), player);
    }
    @Override public void close() { NetworkHandler.sendToPlayer(BeamClashStateS2C.inactive(0), player); }
}
