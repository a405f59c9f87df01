package de.sylaria.dmzbetterkiattacks.tribeam;

public final class TriangleFootprint {
    private TriangleFootprint() {}

    /**
     * Planar test for an equilateral triangle of circumradius {@code radius}
     * pointing along the given forward direction. Coordinates are relative to
     * the triangle's center.
     */
    public static boolean contains(double x, double z, double radius,
            double forwardX, double forwardZ) {
        // A NaN, infinite, zero or negative radius never contains anything.
        if (!Double.isFinite(radius) || radius <= 0.0) return false;
        double length = Math.hypot(forwardX, forwardZ);
        double fx = length > 1.0e-6 ? forwardX / length : 0.0;
        // A near-zero forward points the triangle along +z.
        double fz = length > 1.0e-6 ? forwardZ / length : 1.0;
        double along = x * fx + z * fz;
        double across = x * fz - z * fx;
        // The apex is at along = radius and the base at -radius/2. The tolerance applies only to
        // the slanted sides.
        return along >= -radius / 2.0
                && along <= radius
                && Math.abs(across) <= (radius - along) / Math.sqrt(3.0) + 1.0e-9;
    }
}
