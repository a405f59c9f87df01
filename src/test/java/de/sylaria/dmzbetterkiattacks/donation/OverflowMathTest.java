/*
 * Checks OverflowMath's two helpers: strength, a ratio clamped between 1 and a cap that gives 1
 * for invalid input, and receive, which adds an amount up to normal times cap, never drops below
 * the current value and keeps it on invalid input.
 */
package de.sylaria.dmzbetterkiattacks.donation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OverflowMathTest {

    @Test
    void strengthIsRatioClampedToOneAndCapAndNeutralForInvalidInput() {
        assertEquals(1.0, OverflowMath.strength(500, 1000, 2), 1e-12);
        assertEquals(1.0, OverflowMath.strength(3000, 1000, 0.5), 1e-12); // cap below 1 counts as 1
        assertEquals(1.0, OverflowMath.strength(3000, 0, 2));
        assertEquals(1.0, OverflowMath.strength(Double.NaN, 1000, 2));
        assertEquals(1.0, OverflowMath.strength(3000, 1000, Double.POSITIVE_INFINITY));
    }

    @Test
    void receiveAddsUpToNormalTimesCapButNeverLowersCurrent() {
        // 2500 already exceeds the ceiling 1000 × 2 = 2000, so nothing is added and 2500 is kept
        // rather than cut down to 2000.
        assertEquals(2500f, OverflowMath.receive(2500f, 500f, 1000f, 2), 1e-3f);
        // The cap 0.5 counts as 1, so 900 + 500 = 1400 is held at 1000 × 1.
        assertEquals(1000f, OverflowMath.receive(900f, 500f, 1000f, 0.5), 1e-3f);
        // Maximal inputs stay at Float.MAX_VALUE instead of overflowing to infinity.
        assertEquals(Float.MAX_VALUE, OverflowMath.receive(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, 2));
        // Invalid input keeps current.
        assertEquals(100f, OverflowMath.receive(100f, Float.NaN, 1000f, 2));
        assertEquals(100f, OverflowMath.receive(100f, 50f, Float.POSITIVE_INFINITY, 2));
        assertEquals(100f, OverflowMath.receive(100f, 50f, 1000f, Double.NaN));
    }
}
