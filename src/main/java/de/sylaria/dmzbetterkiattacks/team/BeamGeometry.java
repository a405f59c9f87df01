/*
 * Models beams as capsules, each a line segment with a radius, and checks whether two beams meet
 * and point roughly the same way. Point supplies the vector arithmetic and Segment pairs two
 * points with a radius. distanceSquared finds the closest approach of two segments, and touching
 * and aligned turn that distance and the direction vectors into the two tests that
 * cooperativeContact combines. Every Point is checked when it is built, so arithmetic that
 * overflows to infinity or gives NaN throws instead of yielding a bad position.
 */
package de.sylaria.dmzbetterkiattacks.team;

import java.util.Objects;

public final class BeamGeometry {

    private BeamGeometry() {
    }

    public record Point(double x, double y, double z) {

        public Point {
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                throw new IllegalArgumentException("Non-finite beam position");
            }
        }

        public Point plus(Point other) {
            return new Point(x + other.x, y + other.y, z + other.z);
        }

        public Point minus(Point other) {
            return new Point(x - other.x, y - other.y, z - other.z);
        }

        public Point scale(double factor) {
            return new Point(x * factor, y * factor, z * factor);
        }

        public double dot(Point other) {
            return x * other.x + y * other.y + z * other.z;
        }
    }

    public record Segment(Point start, Point end, double radius) {

        public Segment {
            Objects.requireNonNull(start);
            Objects.requireNonNull(end);
            if (!Double.isFinite(radius) || radius < 0.0) {
                throw new IllegalArgumentException("Invalid radius");
            }
        }

        public Point direction() {
            return end.minus(start);
        }
    }

    /**
     * Projects the point onto the segment and clamps the parameter to [0,1] so the nearest spot
     * stays between the endpoints. For example, segment (0,0,0)-(10,0,0) and point (5,3,0) give t
     * = 0.5 and 9. A zero-length segment counts as its start point.
     */
    private static double pointDistanceSquared(Point point, Segment segment) {
        Point direction = segment.direction();
        Point offset = point.minus(segment.start());
        double lengthSquared = direction.dot(direction);
        double t = lengthSquared == 0.0 ? 0.0
                : Math.max(0.0D, Math.min(1.0D, offset.dot(direction) / lengthSquared));
        Point delta = offset.minus(direction.scale(t));
        return delta.dot(delta);
    }

    /**
     * Takes the smallest of the four endpoint-to-segment distances. It then adds the interior
     * closest pair of the two infinite lines, which counts only when both s and t lie in [0,1];
     * any other minimum sits at an endpoint and is already covered.
     */
    public static double distanceSquared(Segment first, Segment second) {
        double result = Math.min(
                Math.min(pointDistanceSquared(first.start(), second),
                        pointDistanceSquared(first.end(), second)),
                Math.min(pointDistanceSquared(second.start(), first),
                        pointDistanceSquared(second.end(), first)));
        Point u = first.direction();
        Point v = second.direction();
        Point w = first.start().minus(second.start());
        double a = u.dot(u);
        double b = u.dot(v);
        double c = v.dot(v);
        double d = u.dot(w);
        double e = v.dot(w);
        double denominator = a * c - b * b;
        // The denominator is a*c times the squared sine of the angle between the segments, so
        // near-parallel or zero-length segments skip the interior case and rely on the endpoint
        // distances alone.
        if (denominator > 1.0e-12D * a * c) {
            double s = (b * e - c * d) / denominator;
            double t = (a * e - b * d) / denominator;
            if (s >= 0.0D && s <= 1.0D && t >= 0.0D && t <= 1.0D) {
                Point delta = w.plus(u.scale(s)).minus(v.scale(t));
                result = Math.min(result, delta.dot(delta));
            }
        }
        return result;
    }

    public static boolean touching(Segment first, Segment second) {
        double touch = first.radius() + second.radius();
        return distanceSquared(first, second) <= touch * touch;
    }

    /**
     * Returns false for a limit outside 0..180 or a zero-length beam. Otherwise the cosine between
     * the directions must reach the cosine of the limit: 30 degrees needs about 0.866, while 180
     * accepts any direction. The tolerance keeps exactly matching angles passing despite rounding.
     */
    public static boolean aligned(Segment first, Segment second, double maxAngleDegrees) {
        if (!Double.isFinite(maxAngleDegrees)
                || maxAngleDegrees < 0.0D || maxAngleDegrees > 180.0D) {
            return false;
        }
        Point u = first.direction();
        Point v = second.direction();
        double denominator = Math.sqrt(u.dot(u))
                * Math.sqrt(v.dot(v));
        return denominator > 0.0D
                && u.dot(v) / denominator >= Math.cos(
                        Math.toRadians(maxAngleDegrees)) - 1.0e-12D;
    }

    public static boolean cooperativeContact(Segment first,
            Segment second, double maxAngleDegrees) {
        return aligned(first, second, maxAngleDegrees)
                && touching(first, second);
    }
}
