/*
 * Sorts candidate beams into merge groups in one greedy pass, then sums up each group as its mean
 * start point and combined radius. Candidates are read in collection order, and only the first
 * appearance of each player and each attack is used. A candidate joins the first group that has
 * room and where it is compatible with every member already present; otherwise it opens a new
 * group. Compatibility is tested pairwise: release rule, joined-tick window, player cooperation,
 * start distance and beam contact at an allowed angle.
 */
package de.sylaria.dmzbetterkiattacks.team;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;

public final class BeamMergeGroups {

    private BeamMergeGroups() {
    }

    public record Member(AttackContribution contribution,
            BeamGeometry.Segment beam) {

        public Member {
            Objects.requireNonNull(contribution);
            Objects.requireNonNull(beam);
        }
    }

    public record Group(List<Member> members, BeamGeometry.Point origin,
            double radius) {

        public Group {
            members = List.copyOf(members);
        }

        /**
         * Read from the first member, which in groups from build is the earliest accepted
         * candidate of its bucket; an empty member list throws here.
         */
        public UUID leadAttack() {
            return members.get(0).contribution().attackId();
        }
    }

    /**
     * Default merge rule: two releases merge only with the same technique id and type, with no cap
     * on group size and no limit on the spread of joined ticks.
     */
    public static List<Group> build(Collection<Member> candidates,
            double maxStartDistance, double maxAngleDegrees,
            BiPredicate<UUID, UUID> canCooperate) {
        return build(candidates, maxStartDistance, maxAngleDegrees,
                canCooperate, (left, right) -> left.techniqueId().equals(
                        right.techniqueId())
                        && left.techniqueType().equals(
                                right.techniqueType()), Integer.MAX_VALUE,
                Long.MAX_VALUE);
    }

    public static List<Group> build(Collection<Member> candidates,
            double maxStartDistance, double maxAngleDegrees,
            BiPredicate<UUID, UUID> canCooperate,
            BiPredicate<AttackContribution, AttackContribution>
            canMergeRelease, int maximumParticipants,
            long maximumReleaseWindowTicks) {
        Objects.requireNonNull(canCooperate);
        Objects.requireNonNull(canMergeRelease);
        if (maximumParticipants < 1 || maximumReleaseWindowTicks < 0L) {
            throw new IllegalArgumentException("Invalid group bounds");
        }
        if (!Double.isFinite(maxStartDistance)
                || maxStartDistance < 0.0D) {
            throw new IllegalArgumentException("Invalid merge distance");
        }
        List<List<Member>> buckets = new ArrayList<>();
        Set<UUID> usedAttacks = new HashSet<>();
        Set<UUID> usedPlayers = new HashSet<>();
        for (Member candidate : candidates) {
            AttackContribution contribution = candidate.contribution();
            // A player or attack seen earlier is skipped even if its earlier entry sits in another
            // group, so each appears in at most one group.
            if (usedAttacks.contains(contribution.attackId())
                    || usedPlayers.contains(contribution.playerId())) {
                continue;
            }
            usedAttacks.add(contribution.attackId());
            usedPlayers.add(contribution.playerId());
            List<Member> bucket = null;
            for (List<Member> candidateBucket : buckets) {
                if (candidateBucket.size() >= maximumParticipants) {
                    continue;
                }
                // Checking against all members, not just one, keeps every pair inside a group
                // mutually compatible.
                if (candidateBucket.stream().allMatch(existing -> compatible(
                        existing, candidate, maxStartDistance,
                        maxAngleDegrees, canCooperate, canMergeRelease,
                        maximumReleaseWindowTicks))) {
                    bucket = candidateBucket;
                    break;
                }
            }
            if (bucket == null) {
                bucket = new ArrayList<>();
                buckets.add(bucket);
            }
            bucket.add(candidate);
        }
        List<Group> groups = new ArrayList<>();
        for (List<Member> bucket : buckets) {
            double x = 0.0D;
            double y = 0.0D;
            double z = 0.0D;
            double radius = 0.0D;
            for (Member member : bucket) {
                BeamGeometry.Point point = member.beam().start();
                // Dividing each coordinate by the bucket size as it is added yields the mean start
                // point.
                x += point.x() / bucket.size();
                y += point.y() / bucket.size();
                z += point.z() / bucket.size();
                // Radii combine as the square root of the sum of squares, so beams of radius 3 and
                // 4 give a group radius of 5.
                radius = Math.hypot(radius, member.beam().radius());
            }
            groups.add(new Group(bucket,
                    new BeamGeometry.Point(x, y, z), radius));
        }
        return List.copyOf(groups);
    }

    private static boolean compatible(Member first,
            Member second, double maxStartDistance,
            double maxAngleDegrees, BiPredicate<UUID, UUID>
            canCooperate, BiPredicate<AttackContribution,
            AttackContribution> canMergeRelease,
            long maximumReleaseWindowTicks) {
        AttackContribution left = first.contribution();
        AttackContribution right = second.contribution();
        // The two joined ticks are ordered so the window is a non-negative gap. Ticks 40 and 45
        // with a window of 5 pass, but 46 would not. A negative earliest tick always fails.
        long firstTick = Math.min(left.joinedTick(),
                right.joinedTick());
        long secondTick = Math.max(left.joinedTick(),
                right.joinedTick());
        boolean releaseTimingValid = firstTick >= 0L
                && secondTick - firstTick <= maximumReleaseWindowTicks;
        if (!canMergeRelease.test(left, right)
                || !releaseTimingValid
                || !canCooperate.test(left.playerId(),
                        right.playerId())) {
            return false;
        }
        BeamGeometry.Point delta = first.beam().start()
                .minus(second.beam().start());
        // Starts are compared in squared form against the squared distance limit. The angle limit
        // goes to BeamGeometry.aligned, which rejects values outside 0..180, so such a limit
        // merges nothing.
        return delta.dot(delta) <= maxStartDistance * maxStartDistance
                && BeamGeometry.cooperativeContact(first.beam(),
                        second.beam(), maxAngleDegrees);
    }
}
