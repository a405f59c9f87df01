/*
 * Tests whether a block offset lies inside a column below an anchor that tapers from a top radius
 * to a bottom radius, optionally with a wavy edge seeded by a signature.
 */
package de.sylaria.dmzbetterkiattacks.terrain;

public final class AnchorShape {
    private AnchorShape() {}
    public static boolean contains(int x, int down, int z, double top, int depth, double bottom, boolean natural, long signature) {
        if (down < 0 || down >= depth || depth < 1) return false;
        double t = depth == 1 ? 0 : (double) down / (depth - 1);
        // The radius narrows linearly toward min(top, bottom). For top 5, bottom 1, depth 6 and
        // down 3: t=0.6 and r=2.6.
        double r = top + (Math.min(top, bottom) - top) * t;
        if (natural) {
            double angle = Math.atan2(z, x);
            double phase = (signature & 0xFFFFL) * Math.PI / 32_768D;
            r *= 0.9D + 0.06D * Math.sin(angle * 3 + phase) + 0.04D * Math.sin(angle * 7 - phase);
        }
        return (double) x * x + (double) z * z <= r * r;
    }
}
