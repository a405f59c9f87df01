package de.sylaria.dmzbetterkiattacks.team;

import static org.junit.jupiter.api.Assertions.*;

import de.sylaria.dmzbetterkiattacks.team.AttackContacts.Shape;
import de.sylaria.dmzbetterkiattacks.team.BeamGeometry.Point;
import de.sylaria.dmzbetterkiattacks.team.BeamGeometry.Segment;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** BeamGeometry (validation, distance, touching, alignment) and AttackContacts (broad phase). */
class BeamGeometryTest {

    static Segment seg(double x1, double y1, double z1, double x2, double y2, double z2, double r) {
        return new Segment(new Point(x1, y1, z1), new Point(x2, y2, z2), r);
    }

    private static double d2(Segment first, Segment second) {
        return BeamGeometry.distanceSquared(first, second);
    }

    @Test
    void pointsAndSegmentsRejectNonFiniteValuesIncludingOverflow() {
        Point big = new Point(Double.MAX_VALUE, 0, 0);
        assertThrows(IllegalArgumentException.class, () -> big.plus(big));
        assertThrows(IllegalArgumentException.class, () -> seg(0, 0, 0, 1, 0, 0, -0.1));
        assertThrows(IllegalArgumentException.class, () -> seg(0, 0, 0, 1, 0, 0, Double.NaN));
    }

    @Test
    void distanceUsesInteriorClosestPairOnlyWithinBothSegments() {
        // Skew segments crossing at x = 0, one apart in z; every endpoint distance is sqrt(2).
        Segment first = seg(-1, 0, 0, 1, 0, 0, 0), crossing = seg(0, -1, 1, 0, 1, 1, 0);
        assertEquals(1.0, d2(first, crossing), 1e-12);
        // The lines are closest at x = 2, past the end of the first segment: endpoint distance.
        assertEquals(2.0, d2(seg(0, 0, 0, 1, 0, 0, 0), seg(2, -1, 1, 2, 1, 1, 0)), 1e-12);
    }

    @Test
    void distanceHandlesParallelCollinearAndDegenerateSegments() {
        assertEquals(9.0, d2(seg(0, 0, 0, 2, 0, 0, 0), seg(1, 3, 0, 3, 3, 0, 0)), 1e-12);
        assertEquals(25.0, d2(seg(0, 0, 0, 0, 0, 0, 0), seg(3, 4, 0, 3, 4, 0, 0)), 1e-12);
    }

    @Test
    void touchingAndAlignmentDecideCooperativeContact() {
        // Radii 1.5 and 0.5 touch up to distance 2 inclusive.
        assertTrue(BeamGeometry.touching(seg(0, 0, 0, 1, 0, 0, 1.5), seg(0, 2, 0, 1, 2, 0, 0.5)));
        assertFalse(BeamGeometry.touching(seg(0, 0, 0, 1, 0, 0, 1.5), seg(0, 2.01, 0, 1, 2.01, 0, 0.5)));
        Segment a = seg(0, 0, 0, 10, 0, 0, 1);
        assertTrue(BeamGeometry.cooperativeContact(a, seg(0, 1, 0, 10, 1, 0, 1), 10));
        assertFalse(BeamGeometry.cooperativeContact(a, seg(0, 5, 0, 10, 5, 0, 1), 10));
        assertFalse(BeamGeometry.cooperativeContact(a, seg(5, -5, 0, 5, 5, 0, 1), 10));
    }

    @Test
    void alignedComparesAngleAndRejectsInvalidAnglesAndZeroLength() {
        Segment x = seg(0, 0, 0, 1, 1, 0, 0);
        assertTrue(BeamGeometry.aligned(x, seg(5, 5, 5, 7, 7, 5, 0), 0)); // parallel despite rounding
        assertFalse(BeamGeometry.aligned(x, x, Double.NaN));
        assertFalse(BeamGeometry.aligned(x, x, -1));
        assertFalse(BeamGeometry.aligned(x, x, 181));
        assertFalse(BeamGeometry.aligned(x, seg(1, 1, 1, 1, 1, 1, 0), 180));
        Segment back = seg(0, 0, 0, -1, -1, 0, 0);
        assertFalse(BeamGeometry.aligned(x, back, 179));
        assertTrue(BeamGeometry.aligned(x, back, 180));
    }

    @Test
    void contactsTestOnlyBoxOverlapsOnAllAxesAndKeepFirstShapePerAttack() {
        Shape a = shape(seg(0, 0, 0, 4, 4, 0, 0.1));
        Shape b = shape(seg(0, 4, 0, 1, 3.5, 0, 0.1)); // box overlaps a, segments ~1.8 apart
        Shape c = shape(seg(3, 3, 0, 3, 5, 0, 0.1)); // touches a at (3,3)
        Shape d = shape(seg(1, 20, 0, 2, 20, 0, 0.1)); // overlaps a and b on x only
        Shape e = shape(seg(100, 0, 0, 101, 0, 0, 0.1));
        Shape f = shape(seg(0, 0, 5, 1, 1, 5, 0.1)); // overlaps a on x and y only
        Shape aAgain = new Shape(a.attackId(), d.segment()); // would touch d, but a came first
        List<Shape[]> contacts = new ArrayList<>();
        int checks = AttackContacts.visit(List.of(a, b, e, d, aAgain, f, c), (p, q) -> contacts.add(new Shape[] {p, q}));
        assertEquals(2, checks); // a-b and a-c
        assertEquals(1, contacts.size());
        assertSame(a, contacts.get(0)[0]);
        assertSame(c, contacts.get(0)[1]);
    }

    private static Shape shape(Segment segment) {
        return new Shape(UUID.randomUUID(), segment);
    }
}
