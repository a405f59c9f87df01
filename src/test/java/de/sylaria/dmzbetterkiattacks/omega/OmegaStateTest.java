/*
 * Pins OmegaState's two size formulas: expandedSize scales a base by charge with the factor
 * clamped between 1 and 2, then applies a cap and a 0.35 floor, and growth eases between two sizes
 * along a clamped smoothstep.
 */
package de.sylaria.dmzbetterkiattacks.omega;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OmegaStateTest {

    @Test
    void expandedSizeScalesByChargeClampedToOneAndTwoThenCapAndFloor() {
        assertEquals(10f, OmegaState.expandedSize(10f, 50f, 100f), 1e-5f);
        // 300 % gives factor 3, clamped to 2, so 10 × 2 = 20; 50 % above gives 0.5, raised to 1.
        assertEquals(20f, OmegaState.expandedSize(10f, 300f, 100f), 1e-5f);
        // 150 % gives 15, cut to the cap 12.
        assertEquals(12f, OmegaState.expandedSize(10f, 150f, 12f), 1e-5f);
        assertEquals(0.35f, OmegaState.expandedSize(10f, 150f, 0.1f), 1e-6f); // floor beats cap
        assertThrows(IllegalArgumentException.class, () -> OmegaState.expandedSize(Float.NaN, 100f, 10f));
        assertThrows(IllegalArgumentException.class, () -> OmegaState.expandedSize(1f, 100f, Float.POSITIVE_INFINITY));
    }

    @Test
    void growthIsClampedSmoothstep() {
        // t = 1 / 4 = 0.25 and 3t² - 2t³ = 0.15625 of the 100 span.
        assertEquals(15.625f, OmegaState.growth(0f, 100f, 1, 4), 1e-4f); // 0.25^2 * 2.5
        // Tick 9 past duration 4 clamps t to 1, and a negative tick clamps it to 0.
        assertEquals(20f, OmegaState.growth(10f, 20f, 9, 4), 1e-6f);
        assertEquals(10f, OmegaState.growth(10f, 20f, -3, 4), 1e-6f);
        assertEquals(10f, OmegaState.growth(10f, 20f, 0, 0), 1e-6f); // duration 0 counts as 1, no 0/0
    }
}
