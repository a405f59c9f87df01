/*
 * Pins PowerMath's helpers: addition that counts invalid inputs as zero and saturates, drift from
 * two powers, the carry check, stun ticks from charge bands, and the merged radius.
 */
package de.sylaria.dmzbetterkiattacks.team;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PowerMathTest {

    @Test
    void addTreatsInvalidAsZeroAndSaturates() {
        assertEquals(4.0, PowerMath.add(1.5, 2.5));
        // -3 and infinity each count as 0.
        assertEquals(2.0, PowerMath.add(-3, 2));
        assertEquals(1.0, PowerMath.add(Double.POSITIVE_INFINITY, 1));
        assertEquals(Double.MAX_VALUE, PowerMath.add(Double.MAX_VALUE, Double.MAX_VALUE));
    }

    @Test
    void driftIsAmountTimesNormalisedDifference() {
        // 10 * (3 - 1) / (3 + 1) = 5.
        assertEquals(5.0, PowerMath.drift(3, 1, 10), 1e-12);
        // Two zero powers give 0, not NaN.
        assertEquals(0.0, PowerMath.drift(0, 0, 10));
        // Invalid power counts as 0; a negative amount counts as 0.
        assertEquals(-1.0, PowerMath.drift(Double.NaN, 2, 1), 1e-12);
        assertEquals(0.0, PowerMath.drift(3, 1, -10), 1e-12);
        // Scaling by the larger input keeps huge powers from overflowing: x = 1, y = 0.5.
        assertEquals(1.0 / 3.0, PowerMath.drift(Double.MAX_VALUE, Double.MAX_VALUE / 2, 1), 1e-12);
    }

    @Test
    void carriesNeedsWinnerAtLeastLoserTimesToleranceWithValidInputs() {
        // 15 reaches 10 * 1.5; 14.9 does not.
        assertTrue(PowerMath.carries(15, 10, 1.5));
        assertFalse(PowerMath.carries(14.9, 10, 1.5));
        // A loser of 0 is carried by any positive winner, but not by a winner of 0.
        assertTrue(PowerMath.carries(1, 0, 1));
        assertFalse(PowerMath.carries(0, 0, 1));
        assertFalse(PowerMath.carries(10, -1, 1));
        assertFalse(PowerMath.carries(10, 1, -1));
        assertFalse(PowerMath.carries(Double.POSITIVE_INFINITY, 1, 1));
    }

    @Test
    void stunTicksDependOnLoserChargeBands() {
        // A NaN charge, and a negative third argument, give 0 stun ticks.
        assertEquals(0, PowerMath.stunTicks(Double.NaN, 1, 2));
        assertEquals(21, PowerMath.stunTicks(150.5, 1.01, 2));
        assertEquals(0, PowerMath.stunTicks(250, 1, -2));
    }

    @Test
    void mergedRadiusIsRootOfSquaresIgnoringInvalidSizes() {
        // Only 3 and 4 are kept: sqrt(9 + 16) = 5.
        assertEquals(5.0, PowerMath.mergedRadius(new double[] {3, Double.NaN, -2, Double.POSITIVE_INFINITY, 4}), 1e-12);
        assertEquals(0.0, PowerMath.mergedRadius(new double[0]));
    }
}
