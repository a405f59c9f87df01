// Stand-in for the host mod's ClashMeter: the seeded timing meter of a beam clash (a marker sweeping 0..1 and back, a green zone).
package com.dragonminez.common.combat.clash;

public final class ClashMeter {
    public enum Grade { MISS, GOOD, PERFECT }

    // The meter at one moment: where the marker is and where the green zone lies.
    public record Sample(float marker, float greenStart, float greenEnd) {
    }

    private ClashMeter() {
    }

    // The seed fixes the sweep period (20..39 ticks), its start offset and the zone; time is in ticks.
    public static Sample sample(long seed, float time) {
        long bits = seed ^ (seed >>> 29);
        float period = 20.0F + Math.floorMod(bits, 20L);
        float offset = Math.floorMod(bits >>> 8, 1000L) / 1000.0F;
        float cycle = (time / period + offset) % 1.0F;
        if (cycle < 0.0F) cycle += 1.0F;
        float marker = cycle < 0.5F ? cycle * 2.0F : 2.0F - cycle * 2.0F;
        float greenStart = 0.55F + Math.floorMod(bits >>> 20, 25L) / 100.0F;
        return new Sample(marker, greenStart, greenStart + 0.18F);
    }

    // Inside the zone is GOOD, inside its middle third PERFECT, elsewhere MISS.
    static Grade grade(Sample sample, float marker) {
        if (marker < sample.greenStart() || marker > sample.greenEnd()) return Grade.MISS;
        float third = (sample.greenEnd() - sample.greenStart()) / 3.0F;
        return marker >= sample.greenStart() + third && marker <= sample.greenEnd() - third ? Grade.PERFECT : Grade.GOOD;
    }
}
