/*
 * Checks the charge-to-damage curve and the fast charge rate: six configured points turn a charge
 * percent into a multiplier, with no bonus below 100 or for non-finite charge, interpolation
 * between points and the last value held above 200, and a per-tick rate that rounds the tick count
 * up and never passes 100.
 */
package de.sylaria.dmzbetterkiattacks;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DamageCurveTest {
    // config[0] is not 1.0, so "no bonus below 100%" differs from the first point.
    private static final double[] CURVE = {1.1, 1.2, 1.5, 2.0, 2.5, 3.0};

    private static double m(double charge) {
        return DamageCurve.getDamageMultiplierForCharge(charge, CURVE);
    }

    @Test
    void multiplierNeedsSixValuesAndGivesNoBonusBelow100OrForNonFinite() {
        assertThrows(IllegalArgumentException.class, () -> DamageCurve.getDamageMultiplierForCharge(150, new double[5]));
        assertEquals(1.0, m(99.9));
        assertEquals(1.0, m(Double.POSITIVE_INFINITY)); // not the last config value
    }

    @Test
    void multiplierInterpolatesBetweenPointsAndHoldsLastValueAbove200() {
        assertEquals(1.1, m(100), 1e-12);
        assertEquals(1.75, m(137.5), 1e-12);
        assertEquals(3.0, m(1000), 1e-12);
    }

    @Test
    void fastRateTakesCeilTicksAndNeverPasses100() {
        assertEquals(100f / 7f, DamageCurve.fastRate(0f, 1.0 / 3.0), 1e-5f); // 6.67 ticks -> 7
        // From 95 only 5 remain, so the rate is the remainder and the charge stops exactly at 100.
        assertEquals(5f, DamageCurve.fastRate(95f, 0.5), 1e-6f);
        assertEquals(60f, DamageCurve.fastRate(40f, -1.0), 1e-6f); // at least one tick
    }
}
