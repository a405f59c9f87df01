/*
 * Runs one beam clash between two sides as a tug-of-war position between 0 and 1 that starts at
 * 0.5. Participants join either side while the result is ONGOING. Each tick call moves the
 * position by a drift computed from both sides' power. The clash ends when a side reaches its end,
 * a side is empty, or the failsafe time runs out, and once the result leaves ONGOING it is never
 * changed again.
 */
package de.sylaria.dmzbetterkiattacks.team;

import java.util.UUID;

public final class ClashSession {

    public enum Side {
        A,
        B
    }

    public enum Result {
        ONGOING,
        A_WINS,
        B_WINS,
        DISSOLVED
    }

    private final UUID id = UUID.randomUUID();
    private final ContributionSide a;
    private final ContributionSide b;
    private final long startTick;
    /**
     * Starts at the lowest long, so the first tick call with any higher value is processed.
     */
    private long lastTick = Long.MIN_VALUE;
    private double position = 0.5D;
    private Result result = Result.ONGOING;

    public ClashSession(long startTick, int maxParticipantsPerSide) {
        this.startTick = startTick;
        this.a = new ContributionSide(maxParticipantsPerSide);
        this.b = new ContributionSide(maxParticipantsPerSide);
    }

    public boolean join(Side side, AttackContribution participant) {
        if (result != Result.ONGOING) {
            return false;
        }
        // A player or attack already on the other side cannot join this one; the side itself
        // rejects duplicates within it.
        for (AttackContribution existing : opposite(side).participants()) {
            if (existing.playerId().equals(participant.playerId())
                    || existing.attackId().equals(participant.attackId())) {
                return false;
            }
        }
        return side(side).join(participant);
    }

    public boolean remove(UUID playerId) {
        return a.remove(playerId) || b.remove(playerId);
    }

    public void dissolve() {
        if (result == Result.ONGOING) {
            result = Result.DISSOLVED;
        }
    }

    public double reinforce(UUID playerId, double bonusPercent,
            double exhaustPercent) {
        if (result != Result.ONGOING) {
            return 0.0D;
        }
        for (AttackContribution participant : a.participants()) {
            if (participant.playerId().equals(playerId)) {
                return a.reinforce(playerId, bonusPercent, exhaustPercent);
            }
        }
        // Players not found on side A go to side B, which returns 0 if they are not there either.
        return b.reinforce(playerId, bonusPercent, exhaustPercent);
    }

    public Result tick(long tick, double maxDriftPerSecond,
            int disputeFailsafeTicks) {
        // Repeated or older tick numbers return the current result without moving the position.
        if (result != Result.ONGOING || tick <= lastTick) {
            return result;
        }
        lastTick = tick;
        if (a.size() == 0 || b.size() == 0) {
            // One empty side loses, and two empty sides dissolve the clash.
            result = a.size() == 0
                    ? (b.size() == 0 ? Result.DISSOLVED : Result.B_WINS)
                    : Result.A_WINS;
            return result;
        }
        double drift = PowerMath.drift(a.power(), b.power(),
                maxDriftPerSecond);
        position = Math.max(0.0D, Math.min(1.0D, position + drift));
        if (position >= 1.0D) {
            result = Result.A_WINS;
        } else if (position <= 0.0D) {
            result = Result.B_WINS;
        } else if (disputeFailsafeTicks > 0
                && tick - startTick >= disputeFailsafeTicks) {
            result = Result.DISSOLVED;
        }
        return result;
    }

    public ContributionSide side(Side side) {
        return side == Side.A ? a : b;
    }

    public ContributionSide opposite(Side side) {
        return side == Side.A ? b : a;
    }

    public double localPosition(Side side) {
        return side == Side.A ? position : 1.0D - position;
    }

    public double position() {
        return position;
    }

    public UUID id() {
        return id;
    }

    public long startTick() {
        return startTick;
    }

    public Result result() {
        return result;
    }
}
