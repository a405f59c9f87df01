/*
 * Computes the ki one participant pays per tick during a clash. The per-second cost fraction is
 * scaled by charge, the damage-to-stat ratio, the side factor and an optional growth over elapsed
 * time.
 */
package de.sylaria.dmzbetterkiattacks.team;

public final class ClashDrain {

    private ClashDrain() {
    }

    public static double perTick(AttackContribution participant,
            double sideFactor, long elapsedTicks,
            double costFractionPerSecond, double powerDoublingSeconds,
            boolean costScalesWithPower) {
        if (!Double.isFinite(sideFactor) || sideFactor < 0.0D
                || !Double.isFinite(costFractionPerSecond)
                || costFractionPerSecond < 0.0D
                || !Double.isFinite(powerDoublingSeconds)
                || powerDoublingSeconds <= 0.0D) {
            // Invalid settings return Double.MAX_VALUE, and a zero fraction costs nothing.
            return Double.MAX_VALUE;
        }
        if (costFractionPerSecond == 0.0D) {
            return 0.0D;
        }
        double charge = Math.max(1.0D,
                participant.chargePercent() / 100.0D);
        double multiplier = Math.max(1.0D, participant.originalDamage()
                / Math.max(1.0D, participant.kiDamageStat()));
        // Rises linearly: after 20 × powerDoublingSeconds ticks the curve is 2, so the cost has
        // doubled; the later division by 20 likewise turns the per-second fraction into a per-tick
        // one.
        double timeCurve = costScalesWithPower
                ? 1.0D + Math.max(0L, elapsedTicks)
                / (20.0D * powerDoublingSeconds) : 1.0D;
        double value = participant.kiCost()
                * (costFractionPerSecond / 20.0D)
                * charge * multiplier * (1.0D + sideFactor)
                * timeCurve;
        return Double.isFinite(value) ? value : Double.MAX_VALUE;
    }
}
