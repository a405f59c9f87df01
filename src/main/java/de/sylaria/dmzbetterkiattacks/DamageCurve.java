/*
 * Turns a charge percent into a damage multiplier by interpolating six configured values, and
 * sizes per-tick charge steps.
 */
package de.sylaria.dmzbetterkiattacks;

public final class DamageCurve {
    private static final double[] POINTS = {100.0, 110.0, 125.0, 150.0, 175.0, 200.0};

    public static double getDamageMultiplierForCharge(double chargePercent, double[] config) {
        if (config.length != POINTS.length) throw new IllegalArgumentException("Six curve values required");
        if (!Double.isFinite(chargePercent) || chargePercent < 100.0) return 1.0;
        for (int i = 1; i < POINTS.length; i++) if (chargePercent <= POINTS[i])
            return config[i - 1] + (config[i] - config[i - 1]) * (chargePercent - POINTS[i - 1]) / (POINTS[i] - POINTS[i - 1]);
        return config[config.length - 1];
    }

    public static float fastRate(float current, double seconds) {
        // Seconds become ticks at 20 per second, rounded up, at least one; 0.35 s gives 7 ticks of
        // about 14.29, and a step never passes 100.
        return Math.min(100.0F - current, 100.0F / (float) Math.max(1.0, Math.ceil(seconds * 20.0)));
    }
}
