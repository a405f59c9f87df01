/*
 * Tests CooperativeAttackGroup, a capacity-bound group of Members (a contribution plus three
 * colours) with one member per player and per attack. The group has a lead and a closed state, set
 * for good by the last leave or by close(). The derived values are damage and Ki damage as
 * saturating sums, size as the root of the summed squared radii, and color(channel), which mixes
 * one of the three colours. That mix rests on CooperativeColors.mix, which weights tints by
 * squared relative radius in linear light.
 */
package de.sylaria.dmzbetterkiattacks.team;

import static org.junit.jupiter.api.Assertions.*;

import de.sylaria.dmzbetterkiattacks.team.CooperativeAttackGroup.Member;
import de.sylaria.dmzbetterkiattacks.team.CooperativeColors.Tint;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** CooperativeAttackGroup (membership, sums, size, colours) and CooperativeColors.mix. */
class CooperativeAttackGroupTest {

    /**
     * main is colour channel 0; channels 1 and 2 are fixed to the same two values for every
     * member.
     */
    private static Member member(UUID player, UUID attack, double damage, double ki, double radius, int main) {
        return new Member(new AttackContribution(player, attack, "t", "b", damage, ki, 100, 0, radius, 0),
                main, 0xABCDEF, 0x00FF00);
    }

    private static Member member(double damage, double ki, double radius) {
        return member(UUID.randomUUID(), UUID.randomUUID(), damage, ki, radius, 0);
    }

    @Test
    void joinRefusesDuplicatesOverCapacityAndClosedGroups() {
        // Capacities of 0 and 11 are refused.
        assertThrows(IllegalArgumentException.class, () -> new CooperativeAttackGroup(0));
        assertThrows(IllegalArgumentException.class, () -> new CooperativeAttackGroup(11));
        CooperativeAttackGroup group = new CooperativeAttackGroup(2);
        Member first = member(1, 1, 1), second = member(1, 1, 1);
        UUID player = first.contribution().playerId();
        assertTrue(group.join(first));
        // Refused: the same player with a new attack and a new player with the same attack.
        assertFalse(group.join(member(player, UUID.randomUUID(), 1, 1, 1, 0)));
        assertFalse(group.join(member(UUID.randomUUID(), first.contribution().attackId(), 1, 1, 1, 0)));
        assertTrue(group.join(second));
        // A third member exceeds capacity 2.
        assertFalse(group.join(member(1, 1, 1)));
        assertFalse(group.leave(UUID.randomUUID()));
        assertTrue(group.leave(player));
        // When the first member's player leaves, the second member becomes lead.
        assertEquals(second, group.lead().orElseThrow());
        assertFalse(group.closed());
        // The last leave closes the group for good; close() also clears.
        assertTrue(group.leave(second.contribution().playerId()));
        assertTrue(group.closed());
        assertFalse(group.join(member(1, 1, 1)));
        CooperativeAttackGroup closed = new CooperativeAttackGroup(3);
        closed.join(member(1, 1, 1));
        closed.close();
        assertEquals(List.of(), closed.members());
        assertFalse(closed.join(member(1, 1, 1)));
    }

    @Test
    void damageAndKiAreSaturatingSumsAndSizeIsRootOfSquares() {
        CooperativeAttackGroup group = new CooperativeAttackGroup(4);
        // An empty group has size 0.
        assertEquals(0.0, group.size());
        group.join(member(100, 7, 3));
        group.join(member(50, 5, 4));
        assertEquals(150, group.damage());
        assertEquals(12, group.kiDamage());
        // 100 + 50 damage, 7 + 5 Ki, and sqrt(3*3 + 4*4) = 5.
        assertEquals(5.0, group.size(), 1e-12);
        group.join(member(Double.MAX_VALUE, Double.MAX_VALUE, 0));
        group.join(member(Double.MAX_VALUE, Double.MAX_VALUE, 0));
        // Adding MAX_VALUE twice stops at MAX_VALUE instead of reaching infinity.
        assertEquals(Double.MAX_VALUE, group.damage());
    }

    @Test
    void colorMixesTheChosenChannelWeightedByBeamRadius() {
        CooperativeAttackGroup group = new CooperativeAttackGroup(3);
        assertThrows(IllegalArgumentException.class, () -> group.color(0)); // no members
        group.join(member(UUID.randomUUID(), UUID.randomUUID(), 1, 1, 1, 0xFFFFFF));
        // A single member returns its own colour on each channel.
        assertEquals(0xFFFFFF, group.color(0));
        assertEquals(0xABCDEF, group.color(1));
        assertEquals(0x00FF00, group.color(2));
        // Channels outside 0 to 2 are refused.
        assertThrows(IllegalArgumentException.class, () -> group.color(-1));
        assertThrows(IllegalArgumentException.class, () -> group.color(3));
        group.join(member(UUID.randomUUID(), UUID.randomUUID(), 1, 1, 2, 0));
        // Weights 0.25 (white, radius 1) and 1 (black, radius 2): linear 0.2 encodes to 123.55 -> 124.
        assertEquals(0x7C7C7C, group.color(0));
    }

    @Test
    void mixAveragesInLinearLightWeightedBySquaredRelativeRadius() {
        // A single tint survives the linear-light round trip; alpha bits are ignored.
        assertEquals(0x123456, CooperativeColors.mix(List.of(new Tint(0xFF123456, 1))));
        // All radii zero: equal weights, linear 0.5 encodes to 187.5 -> 188.
        assertEquals(0xBCBCBC, CooperativeColors.mix(List.of(new Tint(0xFFFFFF, 0), new Tint(0, 0))));
        // A negative radius is refused.
        assertThrows(IllegalArgumentException.class, () -> new Tint(0, -1));
    }
}
