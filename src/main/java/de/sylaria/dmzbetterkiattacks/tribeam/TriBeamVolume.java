/*
 * An immutable triangular prism that answers whether a point lies in a tri-beam carve. of builds
 * the frame that contains and crossSection measure against.
 */
package de.sylaria.dmzbetterkiattacks.tribeam;

import net.minecraft.world.phys.Vec3;

/**
 * Triangular prism along the beam direction; its cross-section is an
 * equilateral triangle with circumradius {@code radius}.
 */
public record TriBeamVolume(Vec3 origin, Vec3 forward, Vec3 right, Vec3 up,
        double radius, double length) {
    public static TriBeamVolume of(Vec3 origin, Vec3 direction,
            double radius, double length) {
        // A direction whose m_82556_ is below 1e-10 falls back to +Z. right is horizontal and
        // perpendicular to forward, equal to (fz, 0, -fx) over the horizontal length, so forward
        // (0,0,1) gives (1,0,0).
        Vec3 forward = direction.m_82556_() < 1.0e-10 ? new Vec3(0, 0, 1)
                : direction.m_82541_();
        double yaw = Math.atan2(-forward.f_82479_, forward.f_82481_);
        Vec3 right = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
        return new TriBeamVolume(origin, forward, right,
                forward.m_82537_(right).m_82541_(), radius, length);
    }

    public boolean contains(Vec3 point) {
        Vec3 relative = point.m_82546_(origin);
        double depth = relative.m_82526_(forward);
        return depth >= -1.0e-3 && depth <= length + 1.0e-3
                && crossSection(relative);
    }

    public boolean crossSection(Vec3 relative) {
        double x = relative.m_82526_(right);
        double y = relative.m_82526_(up);
        // The apex lies at y = radius and the base at y = -radius/2, with half-width (radius -
        // y)/sqrt(3) at height y. Radius 2 gives a base half-width of 3/sqrt(3), about 1.73.
        return y >= -radius * 0.5 - 1.0e-7 && y <= radius + 1.0e-7
                && Math.abs(x) <= (radius - y) / Math.sqrt(3.0) + 1.0e-7;
    }
}
