/*
 * Limits the cooperative group to KiWaveEntity attacks that are not continuous-follow and gives
 * them a wide hit radius. The static helpers filter the shared index down to wave groups and count
 * their members.
 */
package de.sylaria.dmzbetterkiattacks.team;

import com.dragonminez.common.init.entities.ki.KiWaveEntity;

import java.util.List;
import java.util.UUID;

public final class NativeCooperativeWaveGroup extends NativeCooperativeGroup<KiWaveEntity> {
    public NativeCooperativeWaveGroup(int maximum) {
        super(maximum);
    }

    @Override
    protected boolean supports(KiWaveEntity attack) {
        return !attack.isContinuousFollow();
    }

    @Override
    protected double radius(float size) {
        // Size 2 gives radius 3.
        return size * 1.5;
    }

    public static NativeCooperativeWaveGroup forAttack(UUID attack) {
        NativeCooperativeGroup<?> group = lookup(attack);
        return group instanceof NativeCooperativeWaveGroup wave ? wave : null;
    }

    public static List<NativeCooperativeWaveGroup> activeGroups() {
        return allGroups().stream().filter(group -> group instanceof NativeCooperativeWaveGroup)
                .map(group -> (NativeCooperativeWaveGroup) group).toList();
    }

    /**
     * Sums the member counts of every wave group, each group counted once because activeGroups
     * works from the deduplicated group list.
     */
    public static int indexedAttacks() {
        return activeGroups().stream().mapToInt(group -> group.attacks().size()).sum();
    }
}
