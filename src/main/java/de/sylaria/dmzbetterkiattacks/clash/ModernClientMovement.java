/*
 * Reads client-side movement locks and steering state from the newer DragonMineZ API; the gate on
 * DmzGeneration.modern() must be passed first.
 */
package de.sylaria.dmzbetterkiattacks.clash;

import com.dragonminez.client.events.FlySkillEvent;
import com.dragonminez.client.systems.worldboss.ClientWorldBossState;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.TechniqueDispatcher;

import net.minecraft.world.entity.player.Player;

/** Call only after DmzGeneration.modern() has been observed. */
public final class ModernClientMovement {
    public static boolean extraLocked(StatsData data) {
        // Locked while a strike clash is held, a world boss cast is running, or any evasion lock
        // ticks remain.
        return FlySkillEvent.isStrikeClashHeld() || ClientWorldBossState.Player.isCasting() || data.getStatus().getEvasionLockTicks() > 0;
    }
    public static boolean steerable(Player player) { return TechniqueDispatcher.isFiringSteerableKiAttack(player); }
}
