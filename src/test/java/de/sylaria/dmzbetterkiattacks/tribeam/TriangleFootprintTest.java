package de.sylaria.dmzbetterkiattacks.tribeam;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TriangleFootprintTest {

    private static boolean in(double x, double z, double fx, double fz) {
        return TriangleFootprint.contains(x, z, 2, fx, fz);
    }

    @Test
    void triangleHasApexAtRadiusBaseAtHalfRadiusAndSlantedSides() {
        // Radius 2 along +z: apex (0,2), base z = -1, half-width 2/sqrt(3) at z = 0.
        assertTrue(in(0, 2, 0, 1));
        assertFalse(in(0, 2.001, 0, 1));
        assertTrue(in(0, -1, 0, 1));
        assertFalse(in(0, -1.001, 0, 1));
        assertTrue(in(-1.15, 0, 0, 1));
        assertFalse(in(1.16, 0, 0, 1));
        assertFalse(TriangleFootprint.contains(0, 0, 0, 0, 1));
        assertFalse(TriangleFootprint.contains(0, 0, Double.POSITIVE_INFINITY, 0, 1));
    }

    @Test
    void forwardIsNormalisedAndNearZeroForwardPointsAlongPlusZ() {
        assertTrue(in(2, 0, 3, 0));
        assertFalse(in(0, 2, 3, 0));
        assertTrue(in(0, 2, 1e-7, 0));
        assertFalse(in(2, 0, 1e-7, 0));
    }
}
