/*
 * Finds touching pairs among beam segments with a sweep over X. Each segment is widened by its
 * radius into an axis-aligned box, the boxes are sorted by lowest X, and only pairs whose boxes
 * overlap on all three axes reach BeamGeometry.touching. Shapes that repeat an attack ID keep only
 * the first one seen.
 */
package de.sylaria.dmzbetterkiattacks.team;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;

public final class AttackContacts {
    private AttackContacts() {}
    public record Shape(UUID attackId, BeamGeometry.Segment segment) {
        public Shape { Objects.requireNonNull(attackId); Objects.requireNonNull(segment); }
    }
    private record Bounds(Shape shape, double minX, double maxX, double minY, double maxY,
                          double minZ, double maxZ) {
        /**
         * Example: start x 0, end x 10, radius 2 gives x from -2 to 12; Y and Z widen the same
         * way.
         */
        static Bounds of(Shape shape) {
            BeamGeometry.Segment s = shape.segment(); BeamGeometry.Point a = s.start(), b = s.end();
            double r = s.radius();
            return new Bounds(shape, Math.min(a.x(), b.x()) - r, Math.max(a.x(), b.x()) + r,
                    Math.min(a.y(), b.y()) - r, Math.max(a.y(), b.y()) + r,
                    Math.min(a.z(), b.z()) - r, Math.max(a.z(), b.z()) + r);
        }
    }
    /**
     * Each unordered pair is tested at most once, with the box of lower minX passed first. The
     * return counts exact tests, not contacts, and is 0 for fewer than two unique shapes.
     */
    public static int visit(Collection<Shape> attacks, BiConsumer<Shape, Shape> contact) {
        Map<UUID, Shape> unique = new LinkedHashMap<>();
        attacks.forEach(shape -> unique.putIfAbsent(shape.attackId(), shape));
        List<Bounds> bounds = unique.values().stream().map(Bounds::of)
                .sorted(Comparator.comparingDouble(Bounds::minX)).toList();
        int checks = 0;
        for (int i = 0; i < bounds.size(); i++) {
            Bounds a = bounds.get(i);
            for (int j = i + 1; j < bounds.size(); j++) {
                Bounds b = bounds.get(j);
                if (b.minX() > a.maxX()) break; // sorted X makes every later pair disjoint
                // Pairs that miss on Y or Z skip the exact test but do not end the inner loop.
                if (b.minY() > a.maxY() || b.maxY() < a.minY()
                        || b.minZ() > a.maxZ() || b.maxZ() < a.minZ()) continue;
                checks++;
                if (BeamGeometry.touching(a.shape().segment(), b.shape().segment()))
                    contact.accept(a.shape(), b.shape());
            }
        }
        return checks;
    }
}
