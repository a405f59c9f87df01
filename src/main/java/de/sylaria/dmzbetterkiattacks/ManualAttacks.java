/*
 * Lets players steer their own fired ki waves and beam-type lasers by hand, tracking each adopted
 * attack in an insertion-ordered map keyed by the attack's UUID. In each server tick's start
 * phase, tick() adopts newly firing eligible attacks, at most eight per player. It then checks
 * every tracked attack against the energy, time, length, altitude, chunk-loading and world-border
 * limits, drains energy and keeps its life 40 ticks ahead. The end phase aims the non-lead members
 * of cooperative groups at their lead's tip. end() removes an entry, marks it phase 2 and settles
 * the projectile's remaining life; the removal, unload and stop events also clear entries.
 */
package de.sylaria.dmzbetterkiattacks;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiLaserEntity;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;

import de.sylaria.dmzbetterkiattacks.clash.LiveClashes;
import de.sylaria.dmzbetterkiattacks.clash.NativeAttackHooks;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;
import de.sylaria.dmzbetterkiattacks.team.AttackContribution;
import de.sylaria.dmzbetterkiattacks.team.AttackIndex;
import de.sylaria.dmzbetterkiattacks.team.CooperativeShields;
import de.sylaria.dmzbetterkiattacks.team.CooperativeWaveState;
import de.sylaria.dmzbetterkiattacks.team.NativeCooperativeGroup;
import de.sylaria.dmzbetterkiattacks.team.NativeManualState;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class ManualAttacks {
    /**
     * started is the level game time at adoption and is measured against MANUAL_MAX_TICKS; window
     * is the life the attack had left when adopted, which end() restores or shortens.
     */
    private record Entry(ServerPlayer owner, AbstractKiProjectile attack, long started, int window) {}
    /**
     * Loops over this map copy its values first, because end() removes entries while they run.
     */
    private static final Map<UUID, Entry> ACTIVE = new LinkedHashMap<>();
    private ManualAttacks() {}

    /**
     * Turns the vector from the projectile to target into a yaw and pitch in degrees plus a beam
     * length. Example: a target 3 blocks along +z and 4 up gives yaw 0, pitch -atan2(4,3) ≈ -53.13
     * (negative is upward) and length 5.
     */
    public static void pointAt(AbstractKiProjectile p, Vec3 target) {
        Vec3 d = target.m_82546_(p.m_20182_());
        // A target closer than 1e-4 blocks has no usable direction, so the previous aim is kept.
        if (d.m_82556_() < 1e-8) return;
        CooperativeWaveState w = (CooperativeWaveState) p;
        w.betterki$direction((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)),
                (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
        w.betterki$length((float) d.m_82553_());
    }

    /**
     * Maps technique id to attack UUID for this owner's tracked attacks that are not removed;
     * owners are compared by identity, and two attacks with one technique id collapse to the later
     * one.
     */
    public static Map<String, UUID> active(ServerPlayer owner) {
        LinkedHashMap<String, UUID> result = new LinkedHashMap<>();
        for (Entry entry : ACTIVE.values()) {
            if (entry.owner() == owner && !entry.attack().m_213877_())
                result.put(entry.attack().getTechniqueId(), entry.attack().m_20148_());
        }
        return result;
    }

    /**
     * Returns the window recorded at adoption. An untracked attack in a cooperative group with at
     * least one tracked member falls back to the group's stored lifetime for it; anything else
     * gives 0.
     */
    public static int originalWindow(AbstractKiProjectile attack) {
        Entry entry = ACTIVE.get(attack.m_20148_());
        if (entry != null) return entry.window();
        NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(attack.m_20148_());
        return group != null && group.attacks().stream().anyMatch(member -> ACTIVE.containsKey(member.m_20148_()))
                ? group.originalLifetime(attack.m_20148_()) : 0;
    }

    /**
     * Adoption needs the manual-state interface, an indexed contribution and a supported attack
     * kind.
     */
    private static boolean eligible(AbstractKiProjectile attack) {
        if (!(attack instanceof NativeManualState)) return false;
        return AttackIndex.contribution(attack).isPresent() && supported(attack);
    }

    /**
     * && binds tighter than ||, so the BEAM ki-type check applies to lasers alone; both kinds must
     * also pass their NativeAttackHooks filter.
     */
    private static boolean supported(AbstractKiProjectile attack) {
        return attack instanceof KiWaveEntity w && NativeAttackHooks.ordinaryWave(w)
                || attack instanceof KiLaserEntity l && attack.getKiType().name().equals("BEAM")
                && NativeAttackHooks.ordinaryLaser(l);
    }

    /**
     * Shields get the stop request first. Otherwise the sender must have manual control on and own
     * the attack, the slot must be 0 to 7, and the technique equipped in that slot must be this
     * attack's, so a UUID that doesn't match does nothing. Returns true only when something
     * stopped.
     */
    public static boolean stop(ServerPlayer player, int slot, UUID id) {
        if (CooperativeShields.stop(player, slot, id)) return true;
        if (!PlayerManualControl.enabled(player) || slot < 0 || slot >= 8) return false;
        Entry entry = ACTIVE.get(id);
        if (entry == null || entry.owner() != player) return false;
        StatsData stats = StatsProvider.get(StatsCapability.INSTANCE, player).orElse(null);
        if (stats == null || !entry.attack().getTechniqueId().equals(stats.getTechniques().getEquippedSlots()[slot])) return false;
        end(entry, true);
        return true;
    }

    /**
     * Ends each of the player's entries without a pressed stop, so each one keeps its full
     * recorded window.
     */
    public static void stopAll(ServerPlayer player) {
        for (Entry entry : List.copyOf(ACTIVE.values())) if (entry.owner() == player) end(entry);
    }

    private static void end(Entry entry) {
        end(entry, false);
    }

    /**
     * Phase 2 marks the attack as finished, so tick() never adopts it again. An attack withdrawn
     * from a live clash gets no further handling here. In a shared group the owner just leaves. A
     * lone attack is discarded if its owner is dead, removed or in another level. Otherwise its
     * life is set: a pressed stop cuts a window of 60 to 20 more ticks on a wave, or 10 on a laser.
     */
    private static void end(Entry entry, boolean pressedStop) {
        ACTIVE.remove(entry.attack().m_20148_());
        NativeManualState state = (NativeManualState) entry.attack();
        state.betterki$manualPhase(2);
        state.betterki$soloPush(false);
        if (!LiveClashes.withdraw(entry.owner(), entry.attack().m_20148_())) {
            NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(entry.attack().m_20148_());
            // A group with several attacks keeps flying with its other members, so only this owner
            // leaves it.
            if (group != null && group.attacks().size() > 1)
                group.leave(entry.owner().m_20148_());
            else if (!entry.attack().m_213877_()) {
                // The life counts from the current tick count. Example: at tick count 300 with a
                // window of 60, a pressed stop sets max life 320 on a wave or 310 on a laser; a
                // plain end sets 360.
                if (!entry.owner().m_6084_() || entry.owner().m_213877_()
                        || entry.owner().m_9236_() != entry.attack().m_9236_())
                    entry.attack().m_146870_();
                // a pressed stop leaves only a short tail, otherwise the original window runs out
                else entry.attack().setMaxLife(entry.attack().f_19797_ + (pressedStop
                        ? Math.min(entry.window(), entry.attack() instanceof KiWaveEntity ? 20 : 10)
                        : entry.window()));
            }
        }
        // A discarded projectile isn't synced, but the owner's client still gets the updated
        // manual list.
        if (!entry.attack().m_213877_()) state.betterki$syncManualState();
        OutputNetwork.syncManual(entry.owner());
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Does nothing unless DmzGeneration reports manual support.
        if (!DmzGeneration.manualSupported()) return;
        // The end phase only re-aims and recolors cooperative members, then returns; adoption and
        // limit checks run in the other phase.
        if (event.phase == TickEvent.Phase.END) {
            for (NativeCooperativeGroup<?> group : NativeCooperativeGroup.allGroups()) {
                AbstractKiProjectile lead = group.lead().orElse(null);
                if (lead == null) continue;
                // The group target is the lead's tip: its position plus its clash direction scaled
                // by its beam length.
                Vec3 target = lead.m_20182_().m_82549_(Vec3.m_82498_(lead.getClashPitch(), lead.getClashYaw())
                        .m_82490_(lead.getClashBeamLength()));
                for (AbstractKiProjectile member : group.attacks()) {
                    // The lead and members not in manual phase 1 are skipped; the rest get their
                    // hand updated, are pointed at the tip and take the lead's colors.
                    if (member == lead || !(member instanceof NativeManualState nativeState)
                            || nativeState.betterki$manualPhase() != 1) continue;
                    nativeState.betterki$updateHand();
                    pointAt(member, target);
                    member.setColors(lead.getColor(), lead.getColorBorder(), lead.getColorOutline());
                }
            }
            return;
        }
        for (ServerLevel level : event.getServer().m_129785_()) {
            for (AbstractKiProjectile attack : AttackIndex.firing(level)) {
                if (ACTIVE.containsKey(attack.m_20148_())) continue;
                // Phase 2 marks a finished manual run, so such an attack is never adopted again.
                if (attack instanceof NativeManualState nativeState && nativeState.betterki$manualPhase() == 2) continue;
                if (attack.m_19749_() instanceof ServerPlayer owner && PlayerManualControl.enabled(owner)) {
                    // The cap of eight tracked attacks per owner matches the eight slots that
                    // stop() accepts.
                    if (!eligible(attack) || ACTIVE.values().stream()
                            .filter(entry -> entry.owner() == owner).count()
                            >= 8) continue;
                    NativeCooperativeGroup<?> existing = NativeCooperativeGroup.lookup(attack.m_20148_());
                    // The window is the life left after firing began, at least 1. Example: max
                    // life 100 and fire tick 30 give 70, and a negative fire tick counts as 0,
                    // giving 100. Group members reuse the group's stored lifetime instead.
                    int window = existing == null
                            ? Math.max(1, attack.getMaxLife() - Math.max(0, attack.getFireTick()))
                            : existing.originalLifetime(attack.m_20148_());
                    ACTIVE.put(attack.m_20148_(), new Entry(owner, attack, level.m_46467_(), window));
                    ((NativeManualState) attack).betterki$manualWindow(window);
                    ((NativeManualState) attack).betterki$manualPhase(1);
                    OutputNetwork.syncManual(owner);
                }
            }
        }
        for (Entry entry : List.copyOf(ACTIVE.values())) {
            AbstractKiProjectile attack = entry.attack();
            ServerPlayer owner = entry.owner();
            // An entry is kept while the attack is indexed, the owner keeps manual control and has
            // positive energy, and the time since adoption is under MANUAL_MAX_TICKS. Example:
            // with a limit of 200 and adoption at 1000, it ends at game time 1200.
            StatsData stats = StatsProvider.get(StatsCapability.INSTANCE, owner).orElse(null);
            // a non-positive tick limit means no limit
            boolean keep = !AttackIndex.contribution(attack).isEmpty() && PlayerManualControl.enabled(owner)
                    && stats != null && !(stats.getResources().getCurrentEnergy() <= 0.0F)
                    && (ExpansionConfig.MANUAL_MAX_TICKS.get() <= 0
                    || owner.m_9236_().m_46467_() - entry.started() < ExpansionConfig.MANUAL_MAX_TICKS.get());
            if (!keep) {
                end(entry);
                continue;
            }

            // A clash-locked attack skips the limit checks and the drain, but its life is still
            // extended below.
            if (!attack.isClashLocked()) {
                double length = attack.getClashBeamLength();
                // The tip is one tick ahead: the beam end plus the attack's speed, with negative
                // speed counted as 0.
                Vec3 tip = attack.m_20182_().m_82549_(Vec3.m_82498_(attack.getClashPitch(), attack.getClashYaw())
                        .m_82490_(length + Math.max(0.0F, attack.getKiSpeed())));
                // Steering ends once the beam reaches MANUAL_MAX_LENGTH. It also ends if the tip's
                // chunk is unloaded and WaveTravelChunks.prepare fails, if the tip's absolute y
                // exceeds CARRY_MAX_ALTITUDE, or if the tip leaves the world border.
                if (length >= ExpansionConfig.MANUAL_MAX_LENGTH.get()
                        || !attack.m_9236_().m_46805_(BlockPos.m_274446_(tip)) && !WaveTravelChunks.prepare(attack)
                        || Math.abs(tip.f_82480_) > ExpansionConfig.CARRY_MAX_ALTITUDE.get()
                        || !attack.m_9236_().m_6857_().m_61937_(BlockPos.m_274446_(tip))) {
                    end(entry);
                    continue;
                }
                ((NativeManualState) attack).betterki$drainNative();
                // The drain can empty energy, so energy is checked again at once rather than on
                // the next tick.
                if (stats.getResources().getCurrentEnergy() <= 0.0F) {
                    end(entry);
                    continue;
                }
            }
            // Keeps at least 40 ticks of life ahead of the tick count while steering; end() later
            // sets the real tail.
            attack.setMaxLife(Math.max(attack.getMaxLife(), attack.f_19797_ + 40));
        }

        // Only groups with a tracked member are handled. Their untracked members whose lifetime
        // since joining has run out leave the group, or are withdrawn if in a live clash, unless
        // clash-locked or following victory lifetime. Example: joined at 500 with a lifetime of
        // 80, the member leaves from game time 580.
        for (NativeCooperativeGroup<?> group : NativeCooperativeGroup.allGroups()) {
            if (group.attacks().stream().noneMatch(member ->
                    ACTIVE.containsKey(member.m_20148_()))) continue;
            for (AbstractKiProjectile attack : List.copyOf(group.attacks())) {
                if (ACTIVE.containsKey(attack.m_20148_())) continue;
                if (attack.isClashLocked() || group.tracksVictoryLifetime(attack.m_20148_())) continue;
                AttackContribution contribution = AttackIndex.contribution(attack)
                        .orElse(null);
                if (contribution == null || attack.m_9236_().m_46467_()
                        - contribution.joinedTick() < group.originalLifetime(attack.m_20148_())) continue;
                if (attack.m_19749_() instanceof ServerPlayer owner
                        && !LiveClashes.withdraw(owner, attack.m_20148_()))
                    group.leave(owner.m_20148_());
            }
            // The lead's life stays 40 ticks ahead as long as the group has a tracked member.
            group.lead().ifPresent(attack -> attack.setMaxLife(
                    Math.max(attack.getMaxLife(), attack.f_19797_ + 40)));
        }
    }
    /**
     * Unlike end(), this leaves the projectile's phase and life untouched; it only drops tracking
     * and resyncs the owner.
     */
    @SubscribeEvent
    public static void removed(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        Entry entry = ACTIVE.remove(event.getEntity().m_20148_());
        if (entry != null) OutputNetwork.syncManual(entry.owner());
    }

    /**
     * Each tracked attack in the unloading level is ended, then discarded.
     */
    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) return;
        for (Entry entry : List.copyOf(ACTIVE.values())) {
            if (entry.attack().m_9236_() != event.getLevel()) continue;
            end(entry);
            entry.attack().m_146870_();
        }
    }

    /**
     * Clears all tracking on server stop so entries holding players and entities don't carry into
     * the next run.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { ACTIVE.clear(); }
}
