// Stand-in for the host mod's BeamClashStateS2C: the clash meter state for one player, in the seeded (2.2) and the phase layout.
package com.dragonminez.common.network.S2C;

public class BeamClashStateS2C {
    public final boolean active;
    public final long startTick;
    public final long seed;
    public final float phase;
    public final float greenStart;
    public final float greenEnd;
    public final float advantage;
    public final int selfColor;
    public final int foeColor;
    public final int foe;
    public final double x;
    public final double y;
    public final double z;
    public final int mode;

    public BeamClashStateS2C(boolean active, long startTick, long seed, float advantage, int selfColor, int foeColor,
            int foe, double x, double y, double z, int mode) {
        this(active, startTick, seed, 0.0F, 0.0F, 0.0F, advantage, selfColor, foeColor, foe, x, y, z, mode);
    }

    public BeamClashStateS2C(boolean active, float phase, float greenStart, float greenEnd, float advantage,
            int selfColor, int foe) {
        this(active, 0L, 0L, phase, greenStart, greenEnd, advantage, selfColor, 0, foe, 0.0, 0.0, 0.0, 0);
    }

    private BeamClashStateS2C(boolean active, long startTick, long seed, float phase, float greenStart, float greenEnd,
            float advantage, int selfColor, int foeColor, int foe, double x, double y, double z, int mode) {
        this.active = active;
        this.startTick = startTick;
        this.seed = seed;
        this.phase = phase;
        this.greenStart = greenStart;
        this.greenEnd = greenEnd;
        this.advantage = advantage;
        this.selfColor = selfColor;
        this.foeColor = foeColor;
        this.foe = foe;
        this.x = x;
        this.y = y;
        this.z = z;
        this.mode = mode;
    }

    public static BeamClashStateS2C inactive(int mode) {
        return new BeamClashStateS2C(false, 0L, 0L, 0.0F, 0, 0, -1, 0.0, 0.0, 0.0, mode);
    }

    public static BeamClashStateS2C inactive() {
        return new BeamClashStateS2C(false, 0.0F, 0.0F, 0.0F, 0.0F, 0, -1);
    }
}
