/*
 * Once per server tick, each firing ki attack is flagged as a solo push or not, and the owner of a
 * single such attack is then slowed and steered. The tick handler sets the betterki$soloPush flag
 * on every indexed firing attack in every level before it walks the player list, so attack(player)
 * in that same tick reads fresh flags. input() and allowed() share the attack() lookup. If a
 * player has two matching projectiles, or any of their projectiles found there is not a firing,
 * unlocked solo push, there is neither slowdown nor steering.
 */
package de.sylaria.dmzbetterkiattacks;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiLaserEntity;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.dragonminez.common.stats.StatsData;

import de.sylaria.dmzbetterkiattacks.clash.LiveClashes;
import de.sylaria.dmzbetterkiattacks.clash.NativeAttackHooks;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;
import de.sylaria.dmzbetterkiattacks.team.AttackIndex;
import de.sylaria.dmzbetterkiattacks.team.NativeCooperativeGroup;
import de.sylaria.dmzbetterkiattacks.team.NativeManualState;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** While a player channels a single solo-push ki attack, movement speed gets a -80 % total multiplicative modifier, sprinting is stopped and movement input is steered along the attack's direction. The modifier is removed once no such attack is found. */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class SoloChannelMovement {
    /**
     * A fixed modifier id lets the tick test for this exact modifier and remove it later, so it
     * never stacks.
     */
    private static final UUID SPEED = UUID.fromString("91d57bd2-f530-4c1b-931d-b31998cf7558");

    /**
     * The first disqualifying projectile of this player ends the scan with null instead of being
     * skipped. Example: one firing solo-push wave plus one projectile that is not firing gives
     * null, not the wave.
     */
    public static AbstractKiProjectile attack(Player player) {
        AbstractKiProjectile winner = null;
        for (AbstractKiProjectile projectile : player.m_9236_().m_45976_(
                AbstractKiProjectile.class, player.m_20191_().m_82400_(48))) {
            // Projectiles that fail this test are skipped rather than ending the scan.
            if (projectile.m_19749_() != player || projectile.m_213877_()) continue;
            if (!projectile.isFiring() || projectile.isClashLocked()
                    || !(projectile instanceof NativeManualState state) || !state.betterki$soloPush()) return null;
            // A second match makes the channel ambiguous, so no attack is reported.
            if (winner != null) return null;
            winner = projectile;
        }
        return winner;
    }

    /**
     * Requires stats, no technique charging or charge active, and exactly one solo channel from
     * attack().
     */
    public static boolean allowed(Player player, StatsData data) {
        return data != null && !data.getTechniques().isTechniqueCharging()
                && !data.getTechniques().isTechniqueChargeActive()
                && attack(player) != null;
    }

    public static Vec3 input(Player player, Vec3 vanilla) {
        AbstractKiProjectile channel = attack(player);
        if (channel == null) return vanilla;
        // The attack's clash yaw relative to the player's yaw, in radians.
        double relative = Math.toRadians(channel.getClashYaw() - player.m_146908_());
        // Keep the analogue magnitude but resolve movement against the wave's rotation.
        double forward = Math.max(-1.0, Math.min(1.0, vanilla.f_82481_));
        // Sprinting is switched off each time input is resolved against a channel.
        player.m_6858_(false);
        // Only the clamped z component is used; the x and y input are dropped. Example: relative
        // 90° and forward 1 give (-1, 0, 0), and relative 0 gives (0, 0, 1).
        return new Vec3(-Math.sin(relative) * forward, 0.0, Math.cos(relative) * forward);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // When manual support is off, neither the flags nor the speed modifier are touched this
        // tick.
        if (event.phase != TickEvent.Phase.START || !DmzGeneration.manualSupported()) return;
        for (ServerLevel level : event.getServer().m_129785_())
            for (AbstractKiProjectile attack : AttackIndex.firing(level)) if (attack instanceof NativeManualState state) {
                NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(attack.m_20148_());
                // A solo push needs manual phase not 2 and no clash lock. The owner must be a
                // player with no live clash session, in no group or a one-attack group. The attack
                // needs an indexed contribution and must be an ordinary wave or an ordinary laser
                // with ki type BEAM.
                boolean push = state.betterki$manualPhase() != 2 && !attack.isClashLocked()
                        && attack.m_19749_() instanceof Player
                        && LiveClashes.session(attack.m_19749_().m_20148_()).isEmpty()
                        && (group == null || group.attacks().size() == 1)
                        && AttackIndex.contribution(attack).isPresent()
                        && ((attack instanceof KiWaveEntity wave && NativeAttackHooks.ordinaryWave(wave))
                        || (attack instanceof KiLaserEntity laser && attack.getKiType().name().equals("BEAM")
                            && NativeAttackHooks.ordinaryLaser(laser)));
                // Written on every pass, so a flag set earlier is cleared as soon as any condition
                // fails.
                state.betterki$soloPush(push);
            }
        // This runs after every flag has been refreshed in all levels.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
            if (speed == null) continue;
            if (attack(player) != null) {
                // The modifier is only added when absent, since vanilla rejects a second modifier
                // with the same id. MULTIPLY_TOTAL at -0.80 scales the final speed by 0.2, e.g.
                // 0.1 becomes 0.02.
                if (speed.m_22111_(SPEED) == null) speed.m_22118_(new AttributeModifier(SPEED,
                        "Solo ki channel slow movement", -0.80, AttributeModifier.Operation.MULTIPLY_TOTAL));
                player.m_6858_(false);
            } else speed.m_22120_(SPEED);
        }
    }
}
