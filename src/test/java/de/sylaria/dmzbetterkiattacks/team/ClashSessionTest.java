/*
 * Drives ClashSession, a contest between sides A and B that is built at a start tick. join seats
 * contributions. tick(now, amount, timeout) shifts the position from 0.5 toward the stronger side
 * and returns a Result. A decided result or dissolve() freezes the session against later joins and
 * reinforcement. The session helper seats pa on A and pb on B with the given damage.
 */
package de.sylaria.dmzbetterkiattacks.team;

import static de.sylaria.dmzbetterkiattacks.team.ContributionSideTest.contribution;
import static org.junit.jupiter.api.Assertions.*;

import de.sylaria.dmzbetterkiattacks.team.ClashSession.Result;
import de.sylaria.dmzbetterkiattacks.team.ClashSession.Side;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** ClashSession (join, tick, result, failsafe). */
class ClashSessionTest {
    private final UUID pa = UUID.randomUUID(), pb = UUID.randomUUID(), pc = UUID.randomUUID();

    private ClashSession session(long start, double powerA, double powerB) {
        ClashSession s = new ClashSession(start, 3);
        s.join(Side.A, contribution(pa, powerA));
        s.join(Side.B, contribution(pb, powerB));
        return s;
    }

    @Test
    void joinRefusesPlayerOrAttackOnTheOtherSideAndAnyJoinAfterResult() {
        ClashSession s = new ClashSession(0, 3);
        AttackContribution a = contribution(pa, 10);
        assertTrue(s.join(Side.A, a));
        // pa already sits on A, so pa is refused on B.
        assertFalse(s.join(Side.B, contribution(pa, 10)));
        // pb is refused on B because the attack id is already seated on A.
        assertFalse(s.join(Side.B, contribution(pb, a.attackId(), 10, 0)));
        assertTrue(s.join(Side.B, contribution(pb, 10)));
        // After dissolve, any join fails.
        s.dissolve();
        assertFalse(s.join(Side.A, contribution(pc, 10)));
    }

    @Test
    void tickDriftsTowardsStrongerSideOncePerTick() {
        ClashSession s = session(0, 300, 100);
        assertEquals(Result.ONGOING, s.tick(1, 0.1, 0)); // 0.1 * (2/3) / (4/3) = 0.05
        assertEquals(0.55, s.position(), 1e-12);
        // B sees the mirrored position, 1 - 0.55.
        assertEquals(0.45, s.localPosition(Side.B), 1e-12);
        // A second tick with the same time 1 leaves the position at 0.55, so drift applies once
        // per tick value.
        s.tick(1, 0.1, 0);
        assertEquals(0.55, s.position(), 1e-12);
    }

    @Test
    void reachingAnEndDecidesAndFreezesTheResult() {
        ClashSession a = session(0, 300, 100);
        assertEquals(Result.A_WINS, a.tick(1, 1, 0)); // drift 0.5, clamped at 1
        // The position is clamped to exactly 1.0, not 1.05.
        assertEquals(1.0, a.position());
        a.dissolve();
        // Once decided, the result stays A_WINS after dissolve and a later tick, and reinforce
        // yields 0.
        assertEquals(Result.A_WINS, a.tick(2, 1, 0));
        assertEquals(0, a.reinforce(pa, 50, 100));
        assertEquals(Result.B_WINS, session(0, 100, 300).tick(1, 1, 0));
    }

    @Test
    void emptySideDecidesBeforeDrift() {
        ClashSession s = session(0, 1000, 1);
        // Removing pa empties A, so B wins at once despite A's far greater power.
        s.remove(pa);
        assertEquals(Result.B_WINS, s.tick(1, 1, 0));
        ClashSession t = session(0, 1, 1000);
        t.remove(pb);
        assertEquals(Result.A_WINS, t.tick(1, 1, 0));
        ClashSession u = session(0, 1, 1);
        // remove is true for seated players and false for pc, who was never seated; with both
        // sides empty the tick gives DISSOLVED.
        assertTrue(u.remove(pa) && u.remove(pb));
        assertFalse(u.remove(pc));
        assertEquals(Result.DISSOLVED, u.tick(1, 1, 0));
    }

    @Test
    void failsafeDissolvesAfterTimeoutUnlessDisabledOrAWinnerComesFirst() {
        ClashSession s = session(100, 100, 100);
        // Timeout 20 from start 100: tick 119 is still ongoing, and tick 120, 20 ticks in,
        // dissolves.
        assertEquals(Result.ONGOING, s.tick(119, 0.1, 20));
        assertEquals(Result.DISSOLVED, s.tick(120, 0.1, 20));
        // A timeout of 0 disables the failsafe even 99,900 ticks later.
        assertEquals(Result.ONGOING, session(100, 100, 100).tick(100_000, 0.1, 0));
        // An amount of 1 decides A_WINS on this tick, ahead of the expired timeout.
        assertEquals(Result.A_WINS, session(100, 300, 100).tick(500, 1, 20));
    }

    @Test
    void reinforceRoutesToThePlayersSide() {
        ClashSession s = session(0, 100, 200);
        // pb sits on B with base 200, so 10 percent gives 20; A's bonus is untouched.
        assertEquals(20, s.reinforce(pb, 10, 100), 1e-9);
        assertEquals(0, s.side(Side.A).bonus());
        assertEquals(10, s.reinforce(pa, 10, 100), 1e-9);
        // pa's side has base 100, giving 10; pc is not seated and gets 0.
        assertEquals(0, s.reinforce(pc, 10, 100));
    }
}
