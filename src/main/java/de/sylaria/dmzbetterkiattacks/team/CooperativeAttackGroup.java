/*
 * Collects player contributions, up to a capacity of 1 to 10, into one shared attack with
 * per-member color channels. Members are kept in join order, and the first is the lead. damage and
 * kiDamage are member sums capped at Double.MAX_VALUE, size combines beam radii, and color passes
 * each member's channel value and beam radius to CooperativeColors.mix. Once closed, by close or
 * by the last member leaving, the group accepts no more members.
 */
package de.sylaria.dmzbetterkiattacks.team;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public final class CooperativeAttackGroup {

    public record Member(AttackContribution contribution, int main,
            int border, int outline) {

        public Member {
            Objects.requireNonNull(contribution);
        }
    }

    private final UUID id = UUID.randomUUID();
    private final int capacity;
    private final LinkedHashMap<UUID, Member> members = new LinkedHashMap<>();
    private boolean closed;

    public CooperativeAttackGroup(int capacity) {
        if (capacity < 1 || capacity > 10) {
            throw new IllegalArgumentException("Invalid capacity");
        }
        this.capacity = capacity;
    }

    public boolean join(Member member) {
        Objects.requireNonNull(member);
        AttackContribution contribution = member.contribution();
        // Rejects a second entry for the same player and any contribution whose attack id is
        // already in the group.
        if (closed || members.size() >= capacity
                || members.containsKey(contribution.playerId())
                || members.values().stream().anyMatch(existing ->
                        existing.contribution().attackId()
                                .equals(contribution.attackId()))) {
            return false;
        }
        members.put(contribution.playerId(), member);
        return true;
    }

    public boolean leave(UUID playerId) {
        if (members.remove(playerId) == null) {
            return false;
        }
        if (members.isEmpty()) {
            closed = true;
        }
        return true;
    }

    public void close() {
        members.clear();
        closed = true;
    }

    public boolean closed() {
        return closed;
    }

    public UUID id() {
        return id;
    }

    public List<Member> members() {
        return List.copyOf(members.values());
    }

    public Optional<Member> lead() {
        return members.values().stream().findFirst();
    }

    public double damage() {
        return sum(true);
    }

    public double kiDamage() {
        return sum(false);
    }

    private double sum(boolean damage) {
        double sum = 0.0D;
        for (Member member : members.values()) {
            double value = damage
                    ? member.contribution().originalDamage()
                    : member.contribution().kiDamageStat();
            // Compares against the remaining headroom before adding, so the sum stops at
            // Double.MAX_VALUE instead of overflowing to infinity.
            sum = value > Double.MAX_VALUE - sum
                    ? Double.MAX_VALUE : sum + value;
        }
        return sum;
    }

    public double size() {
        double size = 0.0D;
        for (Member member : members.values()) {
            // Radii combine as the root of the sum of squares, so radii 3 and 4 give 5.
            size = Math.hypot(size, member.contribution().beamRadius());
        }
        return Math.min(Double.MAX_VALUE, size);
    }

    public int color(int component) {
        if (component < 0 || component > 2) {
            throw new IllegalArgumentException("Invalid color channel");
        }
        // Channel 0 reads main, 1 reads border and 2 reads outline from each member.
        return CooperativeColors.mix(members.values().stream()
                .map(member -> new CooperativeColors.Tint(
                        component == 0 ? member.main()
                                : component == 1 ? member.border()
                                : member.outline(),
                        member.contribution().beamRadius()))
                .toList());
    }
}
