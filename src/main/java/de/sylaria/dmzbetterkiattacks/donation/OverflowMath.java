/*
 * Overflow arithmetic: a strength multiplier and a capped Ki gain, each returning a neutral value
 * for non-finite or non-positive inputs.
 */
package de.sylaria.dmzbetterkiattacks.donation;

public final class OverflowMath {
    private OverflowMath() {}

    public static double strength(double current, double normal, double cap) {
        if (!Double.isFinite(current) || !Double.isFinite(normal) || normal <= 0 || !Double.isFinite(cap)) return 1.0;
        // Clamped to the range 1 to max(1, cap), so 1500 over 1000 with a cap of 2 gives 1.5.
        return Math.max(1.0, Math.min(Math.max(1.0, cap), current / normal));
    }

    public static float receive(float current, float donated, float normal, double cap) {
        if (!Float.isFinite(current) || !Float.isFinite(donated) || !Float.isFinite(normal)
                || donated <= 0 || normal <= 0 || !Double.isFinite(cap)) return current;
        // Adds the donated Ki up to normal times cap and never lowers current. For example, 1800
        // current plus 500 with 1000 normal and a cap of 2 gives 2000, while a current of 2500
        // stays 2500.
        return (float) Math.min(Float.MAX_VALUE, Math.max(current,
                Math.min((double) current + donated, (double) normal * Math.max(1.0, cap))));
    }
}
