/*
 * Exercises BeamMergeGroups.build, which splits Member candidates (an AttackContribution with a
 * beam Segment) into groups. The helpers build beams of length 10 along +x, so each test sets only
 * the start point, radius, technique, type and tick. The four-argument build takes a
 * start-distance limit, an angle limit and a player-cooperation predicate. The seven-argument form
 * adds a release rule, a group capacity and a tick window. Results are compared as lists of member
 * lists, so both group order and member order are asserted.
 */
package de.sylaria.dmzbetterkiattacks.team;

import static de.sylaria.dmzbetterkiattacks.team.BeamGeometryTest.seg;
import static org.junit.jupiter.api.Assertions.*;

import de.sylaria.dmzbetterkiattacks.team.BeamMergeGroups.Group;
import de.sylaria.dmzbetterkiattacks.team.BeamMergeGroups.Member;
import java.util.List;
import java.util.UUID;
import java.util.function.BiPredicate;
import org.junit.jupiter.api.Test;

class BeamMergeGroupsTest {
    /**
     * Accepts every player pair, so cooperation blocks a merge only where a test passes its own
     * predicate.
     */
    private static final BiPredicate<UUID, UUID> ANY = (a, b) -> true;
    /**
     * Release rule that admits every contribution pair; it stands in for the technique match in
     * the seven-argument build.
     */
    private static final BiPredicate<AttackContribution, AttackContribution> ALL = (a, b) -> true;

    /**
     * The contribution's radius equals the segment radius r, so geometry and contribution agree;
     * the other contribution values are fixed.
     */
    private static Member member(UUID player, UUID attack, String technique, String type, long tick,
            double x, double y, double r) { // beam along +x from (x, y, 0), length 10
        return new Member(new AttackContribution(player, attack, technique, type, 10, 10, 100, 10, r, tick),
                seg(x, y, 0, x + 10, y, 0, r));
    }

    /**
     * Fresh random player and attack ids, so no two beams collide on the per-player or per-attack
     * check.
     */
    private static Member beam(String technique, String type, long tick, double x, double y, double r) {
        return member(UUID.randomUUID(), UUID.randomUUID(), technique, type, tick, x, y, r);
    }

    private static Member beam(double x, double y, double r) {
        return beam("k", "w", 0, x, y, r);
    }

    /**
     * Maps each group to its member list, so equality checks both contents and order.
     */
    private static List<List<Member>> build(List<Member> candidates, double distance, double angle) {
        return BeamMergeGroups.build(candidates, distance, angle, ANY).stream().map(Group::members).toList();
    }

    @Test
    void pairsMustCooperateStartCloseEnoughAlignAndTouch() {
        // Both beams have radius 1 and overlap along x from 5 to 10, so they touch and align; only
        // the start distance of 5 is tested against the limit.
        Member m1 = beam(0, 0, 1), near = beam(5, 0, 1);
        // A limit of 5 merges them and a limit of 4 splits them, so the limit is inclusive.
        assertEquals(1, build(List.of(m1, near), 5, 10).size()); // start distance 5 at limit 5
        assertEquals(2, build(List.of(m1, near), 4, 10).size());
        // The same pair stays apart when the cooperation predicate refuses every pair.
        assertEquals(2, BeamMergeGroups.build(List.of(m1, near), 5, 10, (a, b) -> false).size());
        assertEquals(2, build(List.of(m1, beam(0, 3, 1)), 5, 10).size()); // 3 apart, radii sum 2
        // Reuses a fresh contribution but runs the segment along +y from the origin: it starts at
        // m1's start and lies at 90 degrees to it.
        Member crossing = new Member(beam(0, 0, 1).contribution(), seg(0, 0, 0, 0, 10, 0, 1));
        // An angle limit of 45 splits the perpendicular pair and a limit of 90 merges it.
        assertEquals(2, build(List.of(m1, crossing), 5, 45).size());
        assertEquals(1, build(List.of(m1, crossing), 5, 90).size());
    }

    @Test
    void usesOnlyFirstCandidatePerAttackAndPerPlayer() {
        // m1 and m2 lie 1 apart with radii summing to 2, so they touch.
        Member m1 = beam(0, 0, 1), m2 = beam(0, 1, 1);
        AttackContribution c = m1.contribution();
        // samePlayer shares m1's player and sameAttack shares m1's attack, both with m1's
        // geometry; they are absent from the result, not placed in groups of their own.
        Member samePlayer = member(c.playerId(), UUID.randomUUID(), "k", "w", 0, 0, 0, 1);
        Member sameAttack = member(UUID.randomUUID(), c.attackId(), "k", "w", 0, 0, 0, 1);
        assertEquals(List.of(List.of(m1, m2)), build(List.of(m1, samePlayer, sameAttack, m2), 5, 10));
    }

    @Test
    void firstFitNeedsCompatibilityWithEveryMemberAndRespectsCapacity() {
        // m1-m2 and m2-m3 touch (1.5 apart, radii sum 2), m1-m3 do not (3 apart).
        Member m1 = beam(0, 0, 1), m2 = beam(0, 1.5, 1), m3 = beam(0, 3, 1);
        assertEquals(List.of(List.of(m1, m2), List.of(m3)), build(List.of(m1, m2, m3), 5, 10));
        // First-fit trace: m1 opens group one; m3 does not touch m1, so it opens group two; m2
        // touches m1 and takes the first group that fits. The result is the same as for the other
        // order.
        assertEquals(List.of(List.of(m1, m2), List.of(m3)), build(List.of(m1, m3, m2), 5, 10));
        // All three beams lie within 1 of each other and have radii summing to 4, so every pair
        // touches; capacity 2 fills the first group and pushes n3 into a second one.
        Member n1 = beam(0, 0, 2), n2 = beam(0, 0.5, 2), n3 = beam(0, 1, 2);
        assertEquals(List.of(List.of(n1, n2), List.of(n3)), BeamMergeGroups.build(List.of(n1, n2, n3),
                5, 10, ANY, ALL, 2, Long.MAX_VALUE).stream().map(Group::members).toList());
    }

    /**
     * Fixes distance 5, angle 10, ANY and capacity 10, so only the release rule and the window
     * vary.
     */
    private static int groups(Member first, Member second,
            BiPredicate<AttackContribution, AttackContribution> rule, long window) {
        return BeamMergeGroups.build(List.of(first, second), 5, 10, ANY, rule, 10, window).size();
    }

    @Test
    void releaseRuleAndWindowLimitMerging() {
        Member at10 = beam("k", "w", 10, 0, 0, 1);
        // A tick of 14 is 4 after tick 10, inside window 4, and merges; tick 15 is 5 after and
        // splits.
        assertEquals(1, groups(at10, beam("k", "w", 14, 0, 1, 1), ALL, 4));
        assertEquals(2, groups(at10, beam("k", "w", 15, 0, 1, 1), ALL, 4));
        // A release at tick -1 does not merge even with the widest window.
        assertEquals(2, groups(beam("k", "w", -1, 0, 0, 1), beam("k", "w", 0, 0, 1, 1), ALL, Long.MAX_VALUE));
        // The custom release rule replaces the technique match.
        assertEquals(1, groups(at10, beam("x", "y", 10, 0, 1, 1), ALL, 0));
        // A rule that refuses every pair keeps same-technique beams released on the same tick
        // apart; window 0 still lets equal ticks merge, as the previous line shows.
        assertEquals(2, groups(at10, beam("k", "w", 10, 0, 1, 1), (a, b) -> false, 0));
    }

    @Test
    void rejectsInvalidBounds() {
        // With no candidates, only the argument checks can fail.
        List<Member> none = List.of();
        // Capacity 0 and window -1 are refused; so are distance -1, NaN distance and a null
        // predicate.
        assertThrows(IllegalArgumentException.class, () -> BeamMergeGroups.build(none, 5, 10, ANY, ALL, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> BeamMergeGroups.build(none, 5, 10, ANY, ALL, 1, -1));
        assertThrows(IllegalArgumentException.class, () -> BeamMergeGroups.build(none, -1, 10, ANY));
        assertThrows(IllegalArgumentException.class, () -> BeamMergeGroups.build(none, Double.NaN, 10, ANY));
        assertThrows(NullPointerException.class, () -> BeamMergeGroups.build(none, 5, 10, null));
    }
}
