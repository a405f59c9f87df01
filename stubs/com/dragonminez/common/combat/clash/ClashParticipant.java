// Stand-in for the host mod's ClashParticipant: one player's meter in a beam clash and the grading of presses on it.
package com.dragonminez.common.combat.clash;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;

import net.minecraft.server.level.ServerPlayer;

public class ClashParticipant {
    private final long meterSeed;
    private int meterTicks;

    public ClashParticipant(AbstractKiProjectile source, ServerPlayer player) {
        this.meterSeed = source.m_20148_().getMostSignificantBits() ^ player.m_20148_().getLeastSignificantBits();
    }

    public long meterSeed() {
        return meterSeed;
    }

    // Sets the meter to the given ticks since the clash started.
    public void tickMeter(int ticksSinceStart) {
        meterTicks = ticksSinceStart;
    }

    // Advances the meter by one tick.
    public void tickMeter() {
        meterTicks++;
    }

    public float meterPhase() {
        return ClashMeter.sample(meterSeed, meterTicks).marker();
    }

    // Grades a press against the meter at the client's clock; the server clocks and latency are kept by the host only.
    public ClashMeter.Grade registerPlayerPress(float clientClock, float clientMarker, float serverClock,
            float monotonicClock, int latency) {
        return ClashMeter.grade(ClashMeter.sample(meterSeed, clientClock), clientMarker);
    }

    // A press on the meter as it stands now; the host's handling of it is not rebuilt.
    public void registerPlayerPress() {
    }
}
