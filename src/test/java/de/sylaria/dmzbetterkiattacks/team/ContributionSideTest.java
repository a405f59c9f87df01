/*
 * Covers ContributionSide, which seats AttackContributions up to its limit, one per player and per
 * attack, and sums their damage and Ki damage. reinforce adds a bonus worth a percentage of the
 * base damage and can mark the current participants exhausted. power scales each member's damage
 * by its live factor, then by the ratio of base plus bonus to base. ClashDrain.perTick and
 * AttackContribution's argument checks are tested here as well. The static contribution helpers
 * are shared with ClashSessionTest.
 */
package de.sylaria.dmzbetterkiattacks.team;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** ContributionSide (membership, reinforce, exhaustion, power), ClashDrain and contribution validation. */
class ContributionSideTest {
    private final UUID p1 = UUID.randomUUID(), p2 = UUID.randomUUID(), p3 = UUID.randomUUID();

    /**
     * Fixes technique, type, charge 100, cost 10, radius 1 and tick 0; only player, attack, damage
     * and Ki vary.
     */
    static AttackContribution contribution(UUID player, UUID attack, double damage, double ki) {
        return new AttackContribution(player, attack, "wave", "beam", damage, ki, 100, 10, 1, 0);
    }

    static AttackContribution contribution(UUID player, double damage) {
        return contribution(player, UUID.randomUUID(), damage, 0);
    }

    /**
     * Lets the drain test vary damage, Ki, charge and cost while ids stay random.
     */
    private static AttackContribution drainee(double damage, double ki, double charge, double cost) {
        return new AttackContribution(UUID.randomUUID(), UUID.randomUUID(), "w", "b", damage, ki, charge, cost, 1, 0);
    }

    /**
     * Seats p1, p2 and p3 in order with the given damages and Ki 0, on a side with limit 3.
     */
    private ContributionSide side(double... damages) {
        ContributionSide side = new ContributionSide(3);
        UUID[] players = {p1, p2, p3};
        for (int i = 0; i < damages.length; i++) side.join(contribution(players[i], damages[i]));
        return side;
    }

    @Test
    void contributionRejectsNonFiniteOrNegativeValuesButAllowsZero() {
        UUID id = UUID.randomUUID();
        // All zeros are accepted.
        assertDoesNotThrow(() -> new AttackContribution(id, id, "t", "b", 0, 0, 0, 0, 0, 0));
        // Each row makes one of damage, Ki, charge, cost or radius negative, NaN or infinite.
        double[][] bad = {{-1, 0, 0, 0, 0}, {0, Double.NaN, 0, 0, 0}, {0, 0, Double.POSITIVE_INFINITY, 0, 0},
                {0, 0, 0, -0.5, 0}, {0, 0, 0, 0, -1}};
        for (double[] v : bad) assertThrows(IllegalArgumentException.class,
                () -> new AttackContribution(id, id, "t", "b", v[0], v[1], v[2], v[3], v[4], 0));
    }

    @Test
    void joinEnforcesLimitUniquePlayerAndAttackAndKeepsSums() {
        // Limits of 0 and 11 are refused.
        assertThrows(IllegalArgumentException.class, () -> new ContributionSide(0));
        assertThrows(IllegalArgumentException.class, () -> new ContributionSide(11));
        ContributionSide side = new ContributionSide(2);
        UUID a1 = UUID.randomUUID();
        assertTrue(side.join(contribution(p1, a1, 100, 40)));
        // Refused: p1 again with a new attack, p2 with a1, and p3 because limit 2 is full.
        assertFalse(side.join(contribution(p1, 100)));
        assertFalse(side.join(contribution(p2, a1, 100, 40)));
        assertTrue(side.join(contribution(p2, UUID.randomUUID(), 50, 10)));
        assertFalse(side.join(contribution(p3, 1)));
        // 100 + 50 damage and 40 + 10 Ki damage.
        assertEquals(150, side.baseDamage());
        assertEquals(50, side.kiDamageStat());
        assertFalse(side.remove(p3));
        assertTrue(side.remove(p1));
        assertEquals(50, side.baseDamage());
        // Removing p1 leaves p2 as lead.
        assertEquals(p2, side.lead().orElseThrow().playerId());
    }

    @Test
    void reinforceAddsPercentOfBaseAndExhaustsCurrentParticipantsAtThreshold() {
        ContributionSide side = side(100, 100);
        // An unseated player, a negative percentage and a NaN percentage each add nothing.
        assertEquals(0, side.reinforce(p3, 25, 50));
        assertEquals(0, side.reinforce(p1, -1, 50));
        assertEquals(0, side.reinforce(p1, Double.NaN, 50));
        // 25 percent of base 200 is 50; a bonus of 50 is 25 percent of base, below threshold 50,
        // so nobody is exhausted.
        assertEquals(50, side.reinforce(p1, 25, 50), 1e-9);
        assertEquals(Set.of(), side.exhaustedParticipants());
        assertEquals(50, side.reinforce(p2, 25, 50), 1e-9); // bonus 100 = 50% of 200
        assertEquals(Set.of(p1, p2), side.exhaustedParticipants());
        // Later joiners are not exhausted retroactively; a negative threshold disables exhaustion.
        side.join(contribution(p3, 100));
        // p3 joined after the exhaustion, so p3 stays unmarked; 25 percent of the new base 300 is
        // 75.
        assertEquals(75, side.reinforce(p3, 25, -1), 1e-9);
        assertEquals(Set.of(p1, p2), side.exhaustedParticipants());
        // Base 300 plus bonus 50 + 50 + 75 = 175.
        assertEquals(475, side.unscaledPower(), 1e-9);
    }

    @Test
    void bonusSurvivesRemovalUntilTheSideEmptiesAndZeroBaseNeverExhausts() {
        ContributionSide side = side(100, 0);
        side.reinforce(p1, 50, 100);
        side.remove(p1);
        // With p1 gone, base is 0 and the bonus 50 remains.
        assertEquals(50, side.unscaledPower(), 1e-9);
        // Base 0 with bonus 50: no exhaustion, and power stays finite.
        assertEquals(0, side.reinforce(p2, 10, 0));
        assertEquals(Set.of(), side.exhaustedParticipants());
        side.liveFactor(p2, 2);
        // A base of 0 leaves power at the bonus 50, not a division by zero.
        assertEquals(50, side.power(), 1e-9);
        // Emptying resets the bonus and forgets the live factor.
        side.remove(p2);
        assertEquals(0, side.bonus());
        side.join(contribution(p2, 100));
        // 100, not 200, so p2's earlier live factor of 2 is gone.
        assertEquals(100, side.power(), 1e-9);
    }

    @Test
    void powerScalesDamageByLiveFactorThenAppliesBonusRatio() {
        ContributionSide side = side(100, 100);
        side.reinforce(p1, 25, 1000);
        side.liveFactor(p1, 2);
        // The live factor lifts p1 to 200, giving 300; the bonus ratio (200 + 50) / 200 = 1.25
        // gives 375.
        assertEquals(375, side.power(), 1e-9); // 300 * 1.25
        assertDoesNotThrow(() -> side.liveFactor(p3, Double.NaN)); // unknown player ignored first
        // Factors below 1 or infinite are refused for seated players.
        assertThrows(IllegalArgumentException.class, () -> side.liveFactor(p1, 0.5));
        assertThrows(IllegalArgumentException.class, () -> side.liveFactor(p1, Double.POSITIVE_INFINITY));
        side.liveFactor(p1, 1);
        assertEquals(250, side.power(), 1e-9);
    }

    @Test
    void drainPerTickMultipliesRateChargeDamageRatioSideFactorAndTimeCurve() {
        // 100 * (0.2 / 20) * 1.5 * (300 / 100) * (1 + 0.5) * (1 + 200 / (20 * 10)) = 13.5
        AttackContribution c = drainee(300, 100, 150, 100);
        assertEquals(13.5, ClashDrain.perTick(c, 0.5, 200, 0.2, 10, true), 1e-9);
        // Passing false leaves out the time curve, whose factor here is 1 + 200 / 200 = 2, giving
        // 6.75.
        assertEquals(6.75, ClashDrain.perTick(c, 0.5, 200, 0.2, 10, false), 1e-9);
        // A negative elapsed -200 gives a time factor of 1.
        assertEquals(6.75, ClashDrain.perTick(c, 0.5, -200, 0.2, 10, true), 1e-9);
        // A rate of 0 drains nothing.
        assertEquals(0, ClashDrain.perTick(c, 0.5, 200, 0, 10, true));
        // Charge 50% counts as 100%, Ki stat 0.5 as 1 (ratio 50); damage below Ki stat gives ratio 1.
        assertEquals(50, ClashDrain.perTick(drainee(50, 0.5, 50, 20), 0, 0, 1, 10, false), 1e-9);
        assertEquals(1, ClashDrain.perTick(drainee(10, 40, 100, 20), 0, 0, 1, 10, false), 1e-9);
        // Invalid settings (checked before a zero rate) and overflow cost Double.MAX_VALUE.
        assertEquals(Double.MAX_VALUE, ClashDrain.perTick(c, -0.1, 0, 0.2, 10, true));
        assertEquals(Double.MAX_VALUE, ClashDrain.perTick(c, Double.NaN, 0, 0.2, 10, true));
        assertEquals(Double.MAX_VALUE, ClashDrain.perTick(c, 0, 0, -0.2, 10, true));
        // A fifth argument of 0 counts as invalid.
        assertEquals(Double.MAX_VALUE, ClashDrain.perTick(c, 0, 0, 0, 0, true));
        // Cost 1e300 times a damage ratio of 1e300 overflows.
        assertEquals(Double.MAX_VALUE, ClashDrain.perTick(drainee(1e300, 1, 100, 1e300), 0, 0, 1, 10, false));
    }
}
