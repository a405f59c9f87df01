/*
 * Indexes ki projectiles that joined server levels, per level, and keeps release contributions and
 * join times keyed by attack UUID. Join and leave events keep the index current. released records
 * a contribution for each projectile the firing player just let go, and contribution hands it out
 * only while the attack and its owner still pass liveness and level checks. firing prunes stale
 * entries as a side effect, and unload and stop events clear what a level or the server held.
 */
package de.sylaria.dmzbetterkiattacks.team;

import com.dragonminez.common.events.DMZEvent;
import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.KiAttackData;

import de.sylaria.dmzbetterkiattacks.donation.FullKiDonation;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Tracks live ki attacks per server level together with their release contributions. */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class AttackIndex {
    /**
     * Levels are keyed by identity; each inner map keeps attacks in join order.
     */
    private static final Map<ServerLevel, Map<UUID, AbstractKiProjectile>> LEVELS = new IdentityHashMap<>();
    private static final Map<UUID, AttackContribution> RELEASES = new HashMap<>();
    /**
     * Game time at which each attack joined, read only by releasedNow for small balls.
     */
    private static final Map<UUID, Long> JOINED_AT = new HashMap<>();

    private AttackIndex() {}

    /**
     * Matches the owner by reference across all levels and skips attacks flagged by m_213877_;
     * nothing is pruned here.
     */
    public static List<AbstractKiProjectile> owned(ServerPlayer player) {
        return LEVELS.values().stream().flatMap(map -> map.values().stream())
                .filter(a -> !a.m_213877_() && a.m_19749_() == player).toList();
    }

    /** Records the charge, cost and stats of each attack released by the firing player. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void released(DMZEvent.KiAttackFireEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        KiAttackData technique = event.getKiAttack();
        StatsData stats = event.getStatsData();
        // Charge is stored as a percent: multiplier 0.75 becomes 75.0.
        double charge = event.getChargeMultiplier() * 100.0;
        double cost = technique.getCalculatedCost(stats);
        // Stored divided by donation strength; AttackCarry multiplies it by the strength in effect
        // when carrying.
        double kiStat = stats.getKiDamage() / FullKiDonation.strength(stats);
        // Any NaN, infinite or negative value skips the whole event, so nothing gets recorded.
        if (!valid(charge) || !valid(cost) || !valid(kiStat)) return;
        // Only attacks of this technique released right now and not yet recorded are claimed.
        for (AbstractKiProjectile attack : firing(player.m_284548_())) {
            // The containsKey check keeps the first record if the event fires again for the same
            // attack.
            if (attack.m_19749_() != player || attack.isHeal()
                    || !technique.getId().equals(attack.getTechniqueId())
                    || !releasedNow(attack, player.m_284548_()) || RELEASES.containsKey(attack.m_20148_())) continue;
            double damage = attack.getKiDamage();
            double size = attack.getSize();
            if (!valid(damage) || !valid(size)) continue;
            // joinedTick is the game time at release, not the value kept in JOINED_AT.
            RELEASES.put(attack.m_20148_(), new AttackContribution(player.m_20148_(), attack.m_20148_(),
                    technique.getId(), technique.getKiType().name(), damage, kiStat, charge, cost, size,
                    player.m_284548_().m_46467_()));
        }
    }

    private static boolean valid(double value) { return Double.isFinite(value) && value >= 0.0; }

    /**
     * An attack counts as released now when its fire tick equals f_19797_. Small balls with a
     * negative fire tick also count at f_19797_ 0 if they joined at the current game time.
     */
    private static boolean releasedNow(AbstractKiProjectile attack, ServerLevel level) {
        if (attack.getFireTick() == attack.f_19797_) return true;
        return attack.getKiType() == AbstractKiProjectile.KiType.SMALL_BALL
                && attack.getFireTick() < 0 && attack.f_19797_ == 0
                && Objects.equals(JOINED_AT.get(attack.m_20148_()), level.m_46467_());
    }

    public static Optional<AttackContribution> contribution(AbstractKiProjectile attack) {
        // Empty unless the attack is firing, not flagged by m_213877_, not a heal, and owned by a
        // ServerPlayer that passes the liveness checks in the same level, whose m_8791_ returns
        // this exact instance for its UUID; a passing attack may still have no record.
        if (!attack.isFiring() || attack.m_213877_() || attack.isHeal()
                || !(attack.m_19749_() instanceof ServerPlayer player)
                || !player.m_6084_() || player.m_213877_() || player.m_9236_() != attack.m_9236_()
                || player.m_284548_().m_8791_(attack.m_20148_()) != attack) return Optional.empty();
        return Optional.ofNullable(RELEASES.get(attack.m_20148_()));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void joined(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof AbstractKiProjectile attack) {
            LEVELS.computeIfAbsent(level, ignored -> new LinkedHashMap<>()).put(attack.m_20148_(), attack);
            JOINED_AT.put(attack.m_20148_(), level.m_46467_());
        }
    }

    @SubscribeEvent
    public static void left(EntityLeaveLevelEvent event) {
        // Release and join time go for any leaving entity; the level's map is dropped once empty.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        RELEASES.remove(event.getEntity().m_20148_());
        JOINED_AT.remove(event.getEntity().m_20148_());
        Map<UUID, AbstractKiProjectile> attacks = LEVELS.get(level);
        if (attacks == null) return;
        attacks.remove(event.getEntity().m_20148_());
        if (attacks.isEmpty()) LEVELS.remove(level);
    }

    public static List<AbstractKiProjectile> indexed(ServerLevel level) {
        Map<UUID, AbstractKiProjectile> attacks = LEVELS.get(level);
        // A snapshot copy; unlike firing, it neither prunes nor filters.
        return attacks == null ? List.of() : List.copyOf(attacks.values());
    }

    /** Missing or stale indexed IDs are discarded instead of being returned to callers. */
    public static List<AbstractKiProjectile> firing(ServerLevel level) {
        Map<UUID, AbstractKiProjectile> attacks = LEVELS.get(level);
        if (attacks == null) return List.of();
        attacks.values().removeIf(attack -> {
            // Entries flagged by m_213877_, in another level, or no longer returned by m_8791_ for
            // their UUID are dropped together with their release and join time.
            if (attack.m_213877_() || attack.m_9236_() != level || level.m_8791_(attack.m_20148_()) != attack) {
                RELEASES.remove(attack.m_20148_()); JOINED_AT.remove(attack.m_20148_()); return true;
            }
            return false;
        });
        // Only isFiring entries are returned, and pruned ones stay gone for later calls.
        return attacks.values().stream().filter(AbstractKiProjectile::isFiring).toList();
    }

    @SubscribeEvent
    public static void unloaded(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // An unloading level loses its map along with the release and join time of every
            // attack in it.
            Map<UUID, AbstractKiProjectile> attacks = LEVELS.remove(level);
            if (attacks != null) attacks.keySet().forEach(id -> { RELEASES.remove(id); JOINED_AT.remove(id); });
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { LEVELS.clear(); RELEASES.clear(); JOINED_AT.clear(); }
}
