/*
 * Checks AnchorShape.contains as a point test in two modes: plain mode, where the radius shrinks
 * from the top value toward the bottom value across the depth layers, and natural mode, where a
 * radius of 100 is scaled by a factor from the angle and the signature's phase.
 */
package de.sylaria.dmzbetterkiattacks.terrain;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AnchorShapeTest {

    private static boolean plain(int x, int down, int z, double top, int depth, double bottom) {
        return AnchorShape.contains(x, down, z, top, depth, bottom, false, 0);
    }

    private static boolean natural(int x, int z, long signature) {
        return AnchorShape.contains(x, 0, z, 100, 1, 100, true, signature);
    }

    @Test
    void radiusTapersLinearlyAndOnlyLayersWithinDepthCount() {
        // top 5, bottom 1, depth 6: radius 5 - 4 * down / 5.
        assertTrue(plain(4, 0, 3, 5, 6, 1));
        // At down 0 the radius is 5, so (5, 1), about 5.1 from the centre, falls outside.
        assertFalse(plain(5, 0, 1, 5, 6, 1));
        assertTrue(plain(1, 5, 0, 5, 6, 1));
        // At down 5 the radius is 5 - 4 = 1, so (1, 1), about 1.41 out, falls outside.
        assertFalse(plain(1, 5, 1, 5, 6, 1));
        assertFalse(plain(0, 6, 0, 5, 6, 1));
        assertFalse(plain(0, -1, 0, 5, 6, 1));
        assertTrue(plain(5, 0, 0, 5, 1, 1)); // depth 1: top radius, no 0/0
        // A bottom wider than the top never widens the shape.
        assertTrue(plain(2, 3, 0, 2, 4, 9));
        assertFalse(plain(3, 3, 0, 2, 4, 9));
    }

    @Test
    void naturalModeScalesRadiusByAngleAndSignaturePhase() {
        // Angle 0, phase 0: factor 0.9.
        assertTrue(natural(89, 0, 0));
        assertFalse(natural(91, 0, 0));
        // Signature 16384 is phase pi/2: factor 0.9 + 0.06 - 0.04 = 0.92.
        assertTrue(natural(91, 0, 16384));
        assertFalse(natural(93, 0, 16384));
    }
}
