/*
 * Limits the cooperative group to KiLaserEntity attacks reporting betterki$ordinaryLaser and
 * derives their hit radius from size. The static helpers filter the shared index down to laser
 * groups.
 */
package de.sylaria.dmzbetterkiattacks.team;

import com.dragonminez.common.init.entities.ki.KiLaserEntity;

import java.util.List;
import java.util.UUID;

public final class NativeCooperativeLaserGroup extends NativeCooperativeGroup<KiLaserEntity> {
    public NativeCooperativeLaserGroup(int maximum) {
        super(maximum);
    }

    @Override
    protected boolean supports(KiLaserEntity attack) {
        return attack instanceof CooperativeLaserState laser && laser.betterki$ordinaryLaser();
    }

    @Override
    protected double radius(float size) {
        // A third of the size: size 3 gives radius 1.
        return size / 3.0;
    }

    /**
     * Null when the attack is ungrouped or its group is not a laser group.
     */
    public static NativeCooperativeLaserGroup forAttack(UUID attack) {
        NativeCooperativeGroup<?> group = lookup(attack);
        return group instanceof NativeCooperativeLaserGroup laser ? laser : null;
    }

    public static List<NativeCooperativeLaserGroup> activeGroups() {
        return allGroups().stream().filter(group -> group instanceof NativeCooperativeLaserGroup)
                .map(group -> (NativeCooperativeLaserGroup) group).toList();
    }
}
