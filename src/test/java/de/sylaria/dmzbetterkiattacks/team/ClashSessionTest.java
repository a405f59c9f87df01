package de.sylaria.dmzbetterkiattacks.team;

import static de.sylaria.dmzbetterkiattacks.team.ContributionSideTest.contribution;
import static org.junit.jupiter.api.Assertions.*;

import de.sylaria.dmzbetterkiattacks.team.ClashSession.Result;
import de.sylaria.dmzbetterkiattacks.team.ClashSession.Side;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** ClashSession (join, tick, result, failsafe) and ClashRegistry (player and attack index). */
class ClashSessionTest {
    private final UUID pa = UUID.randomUUID(), pb = UUID.randomUUID(), pc = UUID.randomUUID();

    private ClashSession session(long start, double powerA, double powerB) {
        ClashSession s = new ClashSession(start, 3);
        s.join(Side.A, contribution(pa, powerA));
        s.join(Side.B, contribution(pb, powerB));
        return s;
    }

    private static AttackContribution any() {
        return contribution(UUID.randomUUID(), 1);
    }

    @Test
    void joinRefusesPlayerOrAttackOnTheOtherSideAndAnyJoinAfterResult() {
        ClashSession s = new ClashSession(0, 3);
        AttackContribution a = contribution(pa, 10);
        assertTrue(s.join(Side.A, a));
        assertFalse(s.join(Side.B, contribution(pa, 10)));
        assertFalse(s.join(Side.B, contribution(pb, a.attackId(), 10, 0)));
        assertTrue(s.join(Side.B, contribution(pb, 10)));
        s.dissolve();
        assertFalse(s.join(Side.A, contribution(pc, 10)));
    }

    @Test
    void tickDriftsTowardsStrongerSideOncePerTick() {
        ClashSession s = session(0, 300, 100);
        assertEquals(Result.ONGOING, s.tick(1, 0.1, 0)); // 0.1 * (2/3) / (4/3) = 0.05
        assertEquals(0.55, s.position(), 1e-12);
        assertEquals(0.45, s.localPosition(Side.B), 1e-12);
        s.tick(1, 0.1, 0);
        assertEquals(0.55, s.position(), 1e-12);
    }

    @Test
    void reachingAnEndDecidesAndFreezesTheResult() {
        ClashSession a = session(0, 300, 100);
        assertEquals(Result.A_WINS, a.tick(1, 1, 0)); // drift 0.5, clamped at 1
        assertEquals(1.0, a.position());
        a.dissolve();
        assertEquals(Result.A_WINS, a.tick(2, 1, 0));
        assertEquals(0, a.reinforce(pa, 50, 100));
        assertEquals(Result.B_WINS, session(0, 100, 300).tick(1, 1, 0));
    }

    @Test
    void emptySideDecidesBeforeDrift() {
        ClashSession s = session(0, 1000, 1);
        s.remove(pa);
        assertEquals(Result.B_WINS, s.tick(1, 1, 0));
        ClashSession t = session(0, 1, 1000);
        t.remove(pb);
        assertEquals(Result.A_WINS, t.tick(1, 1, 0));
        ClashSession u = session(0, 1, 1);
        assertTrue(u.remove(pa) && u.remove(pb));
        assertFalse(u.remove(pc));
        assertEquals(Result.DISSOLVED, u.tick(1, 1, 0));
    }

    @Test
    void failsafeDissolvesAfterTimeoutUnlessDisabledOrAWinnerComesFirst() {
        ClashSession s = session(100, 100, 100);
        assertEquals(Result.ONGOING, s.tick(119, 0.1, 20));
        assertEquals(Result.DISSOLVED, s.tick(120, 0.1, 20));
        assertEquals(Result.ONGOING, session(100, 100, 100).tick(100_000, 0.1, 0));
        assertEquals(Result.A_WINS, session(100, 300, 100).tick(500, 1, 20));
    }

    @Test
    void reinforceRoutesToThePlayersSide() {
        ClashSession s = session(0, 100, 200);
        assertEquals(20, s.reinforce(pb, 10, 100), 1e-9);
        assertEquals(0, s.side(Side.A).bonus());
        assertEquals(10, s.reinforce(pa, 10, 100), 1e-9);
        assertEquals(0, s.reinforce(pc, 10, 100));
    }

    @Test
    void registryIndexesOnlySuccessfulStartsAndJoins() {
        ClashRegistry r = new ClashRegistry();
        AttackContribution a = contribution(pa, 10);
        ClashSession s = r.start(5, 2, a, contribution(pb, 10)).orElseThrow();
        assertSame(s, r.forAttack(a.attackId()).orElseThrow());
        assertTrue(r.start(6, 2, contribution(pa, 1), any()).isEmpty());
        assertTrue(r.start(6, 2, any(), contribution(pc, a.attackId(), 1, 0)).isEmpty());
        assertTrue(r.start(6, 2, contribution(pc, 1), contribution(pc, 1)).isEmpty()); // self clash
        assertTrue(r.forPlayer(pc).isEmpty());
        ClashSession other = r.start(6, 2, any(), any()).orElseThrow();
        assertFalse(r.join(UUID.randomUUID(), Side.A, contribution(pc, 1)));
        assertFalse(r.join(other.id(), Side.A, contribution(pa, 1)));
        assertTrue(r.join(s.id(), Side.A, contribution(pc, 1)));
        assertSame(s, r.forPlayer(pc).orElseThrow());
        AttackContribution late = any();
        assertFalse(r.join(s.id(), Side.A, late)); // side A full
        assertTrue(r.forPlayer(late.playerId()).isEmpty());
        assertEquals(List.of(s, other), r.sessions());
    }

    @Test
    void registryRemovePlayerFreesOnlyThatPlayerAndKeepsTheSession() {
        ClashRegistry r = new ClashRegistry();
        AttackContribution a = contribution(pa, 10);
        ClashSession s = r.start(0, 3, a, contribution(pb, 10)).orElseThrow();
        assertFalse(r.removePlayer(pc));
        assertTrue(r.removePlayer(pa));
        assertTrue(r.forAttack(a.attackId()).isEmpty());
        assertSame(s, r.forPlayer(pb).orElseThrow());
        assertEquals(0, s.side(Side.A).size());
        assertEquals(List.of(s), r.sessions());
    }

    @Test
    void registryFinishUnregistersButKeepsIndexEntriesOfOtherSessions() {
        ClashRegistry r = new ClashRegistry();
        AttackContribution a = contribution(pa, 10);
        ClashSession s = r.start(0, 3, a, contribution(pb, 10)).orElseThrow();
        ClashSession other = r.start(0, 3, contribution(pc, 10), any()).orElseThrow();
        s.join(Side.A, contribution(pc, 1)); // bypasses the registry: pc stays indexed to other
        assertSame(s, r.finish(s.id()).orElseThrow());
        assertTrue(r.finish(s.id()).isEmpty());
        assertTrue(r.forAttack(a.attackId()).isEmpty());
        assertSame(other, r.forPlayer(pc).orElseThrow());
        assertEquals(List.of(other), r.sessions());
    }
}
