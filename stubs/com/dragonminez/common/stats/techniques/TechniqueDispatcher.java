// Stand-in for the host mod's TechniqueDispatcher: the restriction queries, answered from the stats' charge state and the player's released Ki attacks nearby.
package com.dragonminez.common.stats.techniques;

import java.util.List;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.stats.StatsData;

import net.minecraft.world.entity.player.Player;

public final class TechniqueDispatcher {
    private static final double SEARCH_RADIUS = 64.0;

    private TechniqueDispatcher() {
    }

    private static List<AbstractKiProjectile> firing(Player player) {
        return player.m_9236_().m_45976_(AbstractKiProjectile.class, player.m_20191_().m_82400_(SEARCH_RADIUS)).stream()
                .filter(attack -> attack.m_19749_() == player && attack.isFiring() && !attack.m_213877_()).toList();
    }

    public static boolean isFiringKiAttack(Player player) {
        return !firing(player).isEmpty();
    }

    public static boolean isFiringSteerableKiAttack(Player player) {
        return firing(player).stream().anyMatch(attack -> attack instanceof KiBlastEntity ball && ball.isControllable());
    }

    public static boolean isActionRestrictedKiAttack(Player player, StatsData data) {
        return data.getTechniques().isTechniqueCharging() || isFiringKiAttack(player);
    }

    public static boolean isMovementRestrictedKiAttack(Player player, StatsData data) {
        return data.getTechniques().isTechniqueCharging() || isFiringKiAttack(player);
    }
}
