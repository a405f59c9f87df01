/*
 * Power helpers that tolerate NaN, infinity and overflow. finitePower first maps any non-finite or
 * non-positive value to zero, and most methods apply it before computing. The methods add with
 * saturation, compute a relative drift between two powers, test whether one side carries another,
 * convert seconds to ticks, and merge sizes.
 */
package de.sylaria.dmzbetterkiattacks.team;

public final class PowerMath {
    private PowerMath() {}

    public static double finitePower(double value) {
        return Double.isFinite(value) && value > 0 ? value : 0;
    }

    public static double add(double first, double second) {
        first = finitePower(first);
        second = finitePower(second);
        // Saturates at Double.MAX_VALUE instead of overflowing to infinity.
        return first > Double.MAX_VALUE - second ? Double.MAX_VALUE : first + second;
    }

    public static double drift(double source, double target, double amount) {
        source = finitePower(source);
        target = finitePower(target);
        double scale = Math.max(source, target);
        if (scale == 0) return 0;
        // Dividing by the larger value keeps both ratios in 0..1, so nothing overflows. For
        // example, source 30, target 10 and amount 4 give 4*(1-1/3)/(1+1/3)=2.
        double x = source / scale;
        double y = target / scale;
        return finitePower(amount) * (x - y) / (x + y);
    }

    public static boolean carries(double winner, double loser, double tolerance) {
        return Double.isFinite(winner) && winner > 0
                && Double.isFinite(loser) && loser >= 0
                && Double.isFinite(tolerance) && tolerance >= 0
                && winner >= loser * tolerance;
    }

    public static int stunTicks(double loser, double perfectSeconds, double baseSeconds) {
        if (!Double.isFinite(loser) || loser <= 150.0D) return 0;
        // A loser above 150 but below 200 uses perfectSeconds, and 200 or more uses baseSeconds.
        // At 20 ticks per second, 1.5 seconds becomes ceil(30) = 30 ticks.
        double seconds = loser >= 200.0D ? baseSeconds : perfectSeconds;
        return (int) Math.min(Integer.MAX_VALUE, Math.ceil(finitePower(seconds) * 20.0D));
    }

    public static double mergedRadius(double[] sizes) {
        double result = 0;
        // Root of the summed squares, so sizes 3 and 4 merge to 5.
        for (double size : sizes) result = Math.hypot(result, finitePower(size));
        return result;
    }
}
