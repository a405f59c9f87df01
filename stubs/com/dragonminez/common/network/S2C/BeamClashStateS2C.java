// Stand-in for the host mod's BeamClashStateS2C: the clash meter state for one player, in the seeded (2.2) and the
// phase layout; keeps whether it is active and the seeded meter's start tick and seed.
package com.dragonminez.common.network.S2C;

public class BeamClashStateS2C {
    public final boolean active;
    public final long startTick;
    public final long seed;

    public BeamClashStateS2C(boolean active, long startTick, long seed, float advantage, int selfColor, int foeColor,
            int foe, double x, double y, double z, int mode) {
        this.active = active;
        this.startTick = startTick;
        this.seed = seed;
    }

    public BeamClashStateS2C(boolean active, float phase, float greenStart, float greenEnd, float advantage,
            int selfColor, int foe) {
        this(active, 0L, 0L, advantage, selfColor, 0, foe, 0.0, 0.0, 0.0, 0);
    }

    public static BeamClashStateS2C inactive(int mode) {
        return new BeamClashStateS2C(false, 0L, 0L, 0.0F, 0, 0, -1, 0.0, 0.0, 0.0, mode);
    }

    public static BeamClashStateS2C inactive() {
        return new BeamClashStateS2C(false, 0.0F, 0.0F, 0.0F, 0.0F, 0, -1);
    }
}
