/*
 * Keeps two server-side registries keyed by attack UUID: carried defenders, each stored with an
 * offset from the attack's anchor point, and flight records for giant balls. attach adds defenders
 * when hits land, merge and transfer move them when attacks join a group or are replaced, and
 * release drops them. On each server tick, and only while manualSupported holds, the START phase
 * extends or ends giant ball flights against distance, age and position limits. The END phase then
 * pulls every carried target back toward its anchor plus offset. Leave, unload and stop events
 * prune both registries.
 */
package de.sylaria.dmzbetterkiattacks.team;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;

import de.sylaria.dmzbetterkiattacks.ExpansionConfig;
import de.sylaria.dmzbetterkiattacks.clash.ModernClashHooks;
import de.sylaria.dmzbetterkiattacks.clash.NativeAttackHooks;
import de.sylaria.dmzbetterkiattacks.donation.FullKiDonation;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Drags defenders along with an eligible attack and limits how far a giant ball may fly. */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class AttackCarry {
    /**
     * A target plus its offset from the attack's anchor at capture time; only merge recomputes the
     * offset, and the tick never updates it while carrying.
     */
    private record Carried(LivingEntity target, Vec3 offset) {}
    /**
     * Flight record for one giant ball, created on its first tracked START tick and handed on by
     * transfer; started, level and window are fixed at creation, while previous and distance
     * advance each tick.
     */
    private static final class Flight {
        final long started;
        final Level level;
        final int window;
        Vec3 previous;
        double distance;
        Flight(AbstractKiProjectile attack) {
            started = attack.m_9236_().m_46467_();
            level = attack.m_9236_();
            // Life left after firing, at least 1: max life 100 with fire tick 20 gives 80, a
            // negative fire tick counts as 0 and gives 100, and max life 10 with fire tick 30
            // gives -20, raised to 1.
            window = Math.max(1, attack.getMaxLife() - Math.max(0, attack.getFireTick()));
            previous = attack.m_20182_();
        }
    }
    /**
     * Attack UUID to carried targets in insertion order; attach refuses a target already held
     * under another attack, so a defender normally sits in one inner map.
     */
    private static final Map<UUID, Map<UUID, Carried>> TARGETS = new HashMap<>();
    /**
     * Giant ball UUID to its flight; entries go when the ball leaves its level, when the flight's
     * level unloads, on server stop, or move away through transfer.
     */
    private static final Map<UUID, Flight> FLIGHTS = new HashMap<>();
    /**
     * Total carried entries summed over all attacks.
     */
    public static int targetCount() { return TARGETS.values().stream().mapToInt(Map::size).sum(); }
    /**
     * Window captured when the flight began, or 0 when the attack has no flight record.
     */
    public static int originalWindow(AbstractKiProjectile attack) { Flight flight = FLIGHTS.get(attack.m_20148_()); return flight == null ? 0 : flight.window; }

    /**
     * Needs ballsSupported, a KiBlastEntity, and NativeAttackHooks.giantFlight to agree; any other
     * projectile is never giant.
     */
    public static boolean giant(AbstractKiProjectile attack) {
        return DmzGeneration.ballsSupported() && attack instanceof KiBlastEntity ball && NativeAttackHooks.giantFlight(ball);
    }

    public static boolean eligible(AbstractKiProjectile attack) {
        if (!ExpansionConfig.CARRY.get() || attack.m_213877_() || !attack.isFiring()
                || attack.isClashLocked() || attack.isHeal()) return false;
        if (attack instanceof CooperativeWaveState state && state.betterki$suppressed()) return false;
        // Waves are judged by ordinaryWave alone and skip the ball support check below.
        if (attack instanceof KiWaveEntity wave) return NativeAttackHooks.ordinaryWave(wave);
        if (!DmzGeneration.ballsSupported()) return false;
        // A ball that reports detonating through NativeBallLifecycle ends up false; balls without
        // that interface pass this check. Giant balls then depend on GIANT_CARRY, while the others
        // need type MEDIUM_BALL, render type 1 and ordinaryBall.
        if (attack instanceof KiBlastEntity blast
                && (!(blast instanceof NativeBallLifecycle lifecycle) || !lifecycle.betterki$detonating()))
            return giant(blast) ? ExpansionConfig.GIANT_CARRY.get()
                    : blast.getKiType().name().equals("MEDIUM_BALL")
                            && blast.getKiRenderType() == 1 && NativeAttackHooks.ordinaryBall(blast);
        return false;
    }

    /**
     * Sums every group member, or the attack alone when it has no group. kiDamageStat was stored
     * divided by donation strength at release, so multiplying by the owner's current
     * FullKiDonation.strength reapplies the strength the owner has now; owners without stats count
     * at factor 1.0.
     */
    private static double allowedPower(AbstractKiProjectile attack, LivingEntity target) {
        NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(attack.m_20148_());
        double power = 0.0;
        for (AbstractKiProjectile member : group == null ? List.of(attack) : group.attacks()) {
            Entity owner = member.m_19749_();
            // Members with no owner, whose owner fails these checks, or that shouldDamage refuses
            // for this target add nothing.
            if (owner == null || !owner.m_6084_() || owner.m_213877_() || owner.m_9236_() != attack.m_9236_()
                    || !member.shouldDamage(target)) continue;
            AttackContribution contribution = AttackIndex.contribution(member).orElse(null);
            // Members without a recorded release are skipped, so a group with no records yields 0
            // and cannot carry.
            if (contribution == null) continue;
            StatsData stats = StatsProvider.get(StatsCapability.INSTANCE, owner).orElse(null);
            double factor = stats == null ? 1.0 : FullKiDonation.strength(stats);
            power = PowerMath.add(power, contribution.kiDamageStat() * factor);
        }
        return power;
    }

    /**
     * Power of 0 or less never carries. With RESIST off any positive power carries; otherwise
     * PowerMath.carries weighs it against the target's own getKiDamage (0.0 without stats) and
     * CARRY_THRESHOLD.
     */
    private static boolean allowed(AbstractKiProjectile attack, LivingEntity target) {
        double power = allowedPower(attack, target);
        if (power <= 0.0) return false;
        double resistance = StatsProvider.get(StatsCapability.INSTANCE, target)
                .map(StatsData::getKiDamage).orElse(0.0);
        return !ExpansionConfig.RESIST.get() || PowerMath.carries(power, resistance,
                ExpansionConfig.CARRY_THRESHOLD.get());
    }

    /**
     * Waves anchor at a point derived from their clash pitch, yaw and beam length rather than at
     * the entity's own position; balls use the position directly.
     */
    private static Vec3 anchor(AbstractKiProjectile attack) {
        return attack instanceof KiWaveEntity
                ? attack.m_20182_().m_82549_(Vec3.m_82498_(attack.getClashPitch(), attack.getClashYaw())
                        .m_82490_(attack.getClashBeamLength()))
                : attack.m_20182_();
    }

    /** Returns false when another carrier holds the defender; same-group stacking remains additive. */
    public static boolean attach(AbstractKiProjectile attack, Entity entity) {
        if (attack.m_9236_().m_5776_() || !eligible(attack)) return false;
        // Every check and key below uses the entity resolved by ModernClashHooks.hittable, not the
        // one passed in.
        Entity hittable = ModernClashHooks.hittable(entity);
        if (!(hittable instanceof LivingEntity target) || !target.m_6084_() || target.m_20159_()
                || !allowed(attack, target)) return false;
        // A target already held by a different attack blocks this one; the same attack hitting
        // again passes, and putIfAbsent then keeps the first offset.
        if (TARGETS.entrySet().stream().anyMatch(e -> !e.getKey().equals(attack.m_20148_())
                && e.getValue().containsKey(target.m_20148_()))) return false;
        // The offset is measured from anchor(attack) at this moment, and the END tick later holds
        // the target at that same relative spot.
        TARGETS.computeIfAbsent(attack.m_20148_(), id -> new LinkedHashMap<>()).putIfAbsent(target.m_20148_(),
                new Carried(target, target.m_20182_().m_82546_(anchor(attack))));
        return true;
    }

    public static boolean carrying(AbstractKiProjectile attack, Entity entity) {
        Map<UUID, Carried> map = TARGETS.get(attack.m_20148_());
        // Resolves through hittable exactly as attach did, so the same target keys match.
        return map != null && map.containsKey(ModernClashHooks.hittable(entity).m_20148_());
    }

    /**
     * Moves member's targets into lead with offsets recomputed against lead's anchor, so each
     * target keeps its current spot; targets lead already holds keep their entries. Hit histories
     * are unioned when both sides implement NativeCarryHistory.
     */
    public static void merge(AbstractKiProjectile member, AbstractKiProjectile lead) {
        if (member == lead) return;
        Map<UUID, Carried> targets = TARGETS.remove(member.m_20148_());
        if (targets != null) {
            Map<UUID, Carried> destination = TARGETS.computeIfAbsent(lead.m_20148_(), id -> new LinkedHashMap<>());
            targets.forEach((id, carried) -> destination.putIfAbsent(id, new Carried(carried.target(),
                    carried.target().m_20182_().m_82546_(anchor(lead)))));
        }
        if (member instanceof NativeCarryHistory history && lead instanceof NativeCarryHistory shared)
            shared.betterki$nativeHitHistory().addAll(history.betterki$nativeHitHistory());
    }

    /**
     * Hands state to a replacement entity: targets move with unchanged offsets and putAll lets
     * them overwrite next's entries for the same target. The flight moves whole, so distance and
     * age keep counting, and hit history and detonation state follow when both sides support them.
     */
    public static void transfer(AbstractKiProjectile previous, AbstractKiProjectile next) {
        Map<UUID, Carried> targets = TARGETS.remove(previous.m_20148_());
        if (targets != null) TARGETS.computeIfAbsent(next.m_20148_(), id -> new LinkedHashMap<>()).putAll(targets);
        Flight flight = FLIGHTS.remove(previous.m_20148_());
        if (flight != null) FLIGHTS.put(next.m_20148_(), flight);
        if (previous instanceof NativeCarryHistory old && next instanceof NativeCarryHistory replacement)
            replacement.betterki$nativeHitHistory().addAll(old.betterki$nativeHitHistory());
        if (previous instanceof NativeBallLifecycle oldLifecycle
                && next instanceof NativeBallLifecycle newLifecycle)
            newLifecycle.betterki$copyDetonation(oldLifecycle);
    }

    /**
     * Drops only the carried targets; any flight record stays until the entity leaves its level.
     */
    public static void release(AbstractKiProjectile attack) { TARGETS.remove(attack.m_20148_()); }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (!DmzGeneration.manualSupported()) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            for (AbstractKiProjectile attack : List.copyOf(AttackIndex.firing(level))) {
                // START phase, and only for giant balls while EXTENDED_GIANT is on.
                if (event.phase == TickEvent.Phase.START && giant(attack)
                        && ExpansionConfig.EXTENDED_GIANT.get()) {
                    // Without a contribution, a ball that already has a flight is ended: its owner
                    // leaves the group, or the ball gets m_146870_ when there is no group or no
                    // owner. A ball that never started a flight is skipped untouched.
                    if (AttackIndex.contribution(attack).isEmpty()) {
                        if (FLIGHTS.containsKey(attack.m_20148_())) {
                            NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(attack.m_20148_());
                            if (group == null || attack.m_19749_() == null) attack.m_146870_();
                            else group.leave(attack.m_19749_().m_20148_());
                        }
                        continue;
                    }
                    // An owner at 0 energy or less ends the ball the same way, except that here
                    // any existing group is left regardless of the owner.
                    StatsData stats = StatsProvider.get(StatsCapability.INSTANCE, attack.m_19749_()).orElse(null);
                    if (stats != null && stats.getResources().getCurrentEnergy() <= 0F) {
                        NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(attack.m_20148_());
                        if (group != null) group.leave(attack.m_19749_().m_20148_());
                        else attack.m_146870_();
                        continue;
                    }
                    // Track distance and age of the giant flight; detonate it once a limit is reached.
                    Flight flight = FLIGHTS.computeIfAbsent(attack.m_20148_(), id -> new Flight(attack));
                    flight.distance += flight.previous.m_82554_(attack.m_20182_());
                    // previous is updated right after each step, so every tick adds only the
                    // movement since the last tick.
                    flight.previous = attack.m_20182_();
                    boolean suppressed = attack instanceof CooperativeWaveState state && state.betterki$suppressed();
                    // Suppressed or already detonating balls skip the limits; the cast requires
                    // each giant ball to implement NativeBallLifecycle.
                    if (!suppressed && !((NativeBallLifecycle) attack).betterki$detonating()) {
                        // The altitude and both block checks use ahead, built from the position
                        // and m_20184_, not the current position.
                        Vec3 ahead = attack.m_20182_().m_82549_(attack.m_20184_());
                        // Any single limit ends the flight: accumulated distance, game time since
                        // started, absolute f_82480_ of ahead, or either block-position check on
                        // ahead.
                        if (flight.distance >= ExpansionConfig.GIANT_MAX_DISTANCE.get()
                                || level.m_46467_() - flight.started >= ExpansionConfig.GIANT_MAX_TICKS.get()
                                || Math.abs(ahead.f_82480_) > ExpansionConfig.CARRY_MAX_ALTITUDE.get()
                                || !level.m_46805_(BlockPos.m_274446_(ahead))
                                || !level.m_6857_().m_61937_(BlockPos.m_274446_(ahead))) {
                            // Release runs before detonate, so the END phase finds no targets for
                            // this ball.
                            release(attack);
                            ((NativeBallLifecycle) attack).betterki$detonate();
                            continue;
                        }
                    }
                    // Max life is raised each tracked tick to at least f_19797_ + 2: with max life
                    // 100 and f_19797_ 150 it becomes 152, so ending the flight rests on the
                    // limits above.
                    attack.setMaxLife(Math.max(attack.getMaxLife(), attack.f_19797_ + 2));
                }
                // Carrying runs in the END phase only, for every firing attack that has targets.
                if (event.phase != TickEvent.Phase.END) continue;
                Map<UUID, Carried> targets = TARGETS.get(attack.m_20148_());
                if (targets == null) continue;
                // An attack that lost eligibility drops all its targets at once.
                if (!eligible(attack)) {
                    release(attack);
                    continue;
                }
                Vec3 center = anchor(attack);
                targets.values().removeIf(carried -> {
                    LivingEntity target = carried.target();
                    // Targets failing the entity checks, in another level, or no longer carryable
                    // at the current power are removed.
                    if (!target.m_6084_() || target.m_213877_() || target.m_20159_()
                            || target.m_9236_() != level || !allowed(attack, target)) return true;
                    // error spans from the target's position to anchor plus offset; when its
                    // m_82556_ exceeds 256 the target is dropped rather than pulled.
                    Vec3 error = center.m_82549_(carried.offset()).m_82546_(target.m_20182_());
                    if (error.m_82556_() > 256.0) return true;
                    // The step cap follows speed: getKiSpeed for waves, the m_82553_ of m_20184_
                    // for balls, times 1.5 and clamped to 0.15 to 3.5. Speed 1.0 gives 1.5, 4.0
                    // gives 6.0 capped at 3.5, and 0.05 gives 0.075 raised to 0.15.
                    double limit = Math.max(0.15, Math.min(3.5, attack instanceof KiWaveEntity
                            ? attack.getKiSpeed() * 1.5
                            : attack.m_20184_().m_82553_() * 1.5));
                    // An error longer than limit is cut to limit, so a distant target closes in
                    // over several ticks.
                    if (error.m_82553_() > limit) error = error.m_82541_().m_82490_(limit);
                    // Players get the error through m_20256_ and are not moved here; other
                    // entities are moved by m_6478_ and then given a zero vector through m_20256_.
                    if (target instanceof ServerPlayer) target.m_20256_(error);
                    else {
                        target.m_6478_(MoverType.SELF, error);
                        target.m_20256_(Vec3.f_82478_);
                    }
                    target.f_19812_ = true;
                    target.f_19864_ = true;
                    return false;
                });
                // Empty inner maps are removed so TARGETS holds only attacks that still carry
                // someone.
                if (targets.isEmpty()) TARGETS.remove(attack.m_20148_());
            }
        }
    }

    @SubscribeEvent
    public static void removed(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        UUID id = event.getEntity().m_20148_();
        TARGETS.remove(id);
        FLIGHTS.remove(id);
        TARGETS.values().forEach(map -> map.remove(id));
        TARGETS.values().removeIf(Map::isEmpty);
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) return;
        // Only targets whose level is the unloading one are dropped; their attacks stay keyed
        // unless this pruning empties them.
        TARGETS.values().forEach(map -> map.values().removeIf(c -> c.target().m_9236_() == event.getLevel()));
        TARGETS.values().removeIf(Map::isEmpty);
        // Flights are matched against the level captured when they began.
        FLIGHTS.values().removeIf(flight -> flight.level == event.getLevel());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { TARGETS.clear(); FLIGHTS.clear(); }
}
