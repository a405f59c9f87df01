/*
 * Merges friendly, aligned ki waves into NativeCooperativeWaveGroup instances: waves that are
 * firing are handled at the end of each server level tick, and one clash side is handled on
 * request. Each wave becomes a BeamMergeGroups.Member holding its contribution and a widened beam
 * segment, and BeamMergeGroups.build decides whether a set of segments forms exactly one group.
 * merge first tries to attach each wave to an existing group, and otherwise gathers a new cluster
 * from the remaining waves. Waves already in a NativeCooperativeGroup are skipped throughout.
 */
package de.sylaria.dmzbetterkiattacks.team;

import com.dragonminez.common.init.entities.ki.KiWaveEntity;

import de.sylaria.dmzbetterkiattacks.ExpansionConfig;
import de.sylaria.dmzbetterkiattacks.clash.LiveClashes;
import de.sylaria.dmzbetterkiattacks.clash.NativeAttackHooks;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class CooperativeWaves {
    private CooperativeWaves() {}

    /**
     * Builds a segment from origin along the direction that Vec3.m_82498_ gives for pitch and yaw,
     * scaled by length; a length of 10 puts the end 10 units along that direction.
     */
    static BeamGeometry.Segment segment(
            final Vec3 origin, final float yaw, final float pitch, final float length, final double radius) {
        BeamGeometry.Point start = new BeamGeometry.Point(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        Vec3 direction = Vec3.m_82498_(pitch, yaw);
        Vec3 end = origin.m_82549_(direction.m_82490_(length));
        BeamGeometry.Point endpoint = new BeamGeometry.Point(end.f_82479_, end.f_82480_, end.f_82481_);
        return new BeamGeometry.Segment(start, endpoint, radius);
    }

    /**
     * orElseThrow means callers must pass only waves with a contribution; the length is at least
     * 0.1, and the radius is widened 1.5 times, so a beam radius of 2 becomes 3.
     */
    private static BeamMergeGroups.Member member(final KiWaveEntity wave) {
        AttackContribution contribution = AttackIndex.contribution(wave).orElseThrow();
        BeamGeometry.Segment geometry = segment(
                wave.m_20182_(), wave.getClashYaw(), wave.getClashPitch(),
                Math.max(0.1F, wave.getBeamLength()), contribution.beamRadius() * 1.5D);
        return new BeamMergeGroups.Member(contribution, geometry);
    }

    /**
     * Requires a contribution, no current group, no clash lock, no live clash session for the
     * owner's UUID, and ordinary targeting.
     */
    private static boolean eligible(final KiWaveEntity wave) {
        return AttackIndex.contribution(wave).isPresent()
                && NativeCooperativeGroup.lookup(wave.m_20148_()) == null
                && !wave.isClashLocked()
                && LiveClashes.session(wave.m_19749_().m_20148_()).isEmpty()
                && ordinary(wave);
    }

    private static boolean ordinary(final KiWaveEntity wave) {
        // The wave must implement CooperativeHitHistory, use ordinary targeting, have an empty hit
        // history and pass NativeAttackHooks.ordinaryWave.
        return wave instanceof CooperativeHitHistory history
                && history.betterki$ordinaryTargeting()
                && history.betterki$hitHistory().isEmpty()
                && NativeAttackHooks.ordinaryWave(wave);
    }

    private static boolean compatible(final KiWaveEntity first, final KiWaveEntity second) {
        return first.getArmorPenetration() == second.getArmorPenetration()
                && first.getMaxHits() == second.getMaxHits();
    }

    /**
     * Owners are resolved by UUID through the server's player list, and an owner that cannot be
     * resolved is never friendly. The second predicate accepts every pair, and MAX_SIDE bounds the
     * group size.
     */
    private static List<BeamMergeGroups.Group> groups(final ServerLevel level, final List<BeamMergeGroups.Member> members) {
        return BeamMergeGroups.build(members, ExpansionConfig.MERGE_DISTANCE.get(), ExpansionConfig.DIRECTION.get(),
                (a, b) -> {
                    ServerPlayer first = level.m_7654_().m_6846_().m_11259_(a);
                    ServerPlayer second = level.m_7654_().m_6846_().m_11259_(b);
                    return first != null && second != null && NativeAttackHooks.friendly(first, second);
                },
                (a, b) -> true,
                ExpansionConfig.MAX_SIDE.get(), 40L);
    }

    @SubscribeEvent
    public static void tick(final TickEvent.LevelTickEvent event) {
        // Runs only at the END phase on server levels, and only while manual support, COOP and
        // MERGE are all enabled.
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)
                || !DmzGeneration.manualSupported() || !ExpansionConfig.COOP.get() || !ExpansionConfig.MERGE.get()) return;

        List<KiWaveEntity> waves = AttackIndex.firing(level).stream()
                .filter(KiWaveEntity.class::isInstance).map(KiWaveEntity.class::cast)
                .filter(CooperativeWaves::eligible).toList();
        merge(level, waves, false);
    }

    /**
     * Merges the waves of one clash side that are still ordinary and have a contribution.
     */
    public static void mergeClashSide(final ServerLevel level, final List<KiWaveEntity> side) {
        if (!ExpansionConfig.MERGE.get()) return;
        // Clash waves skip the clash-lock and session checks that tick applies, and they join
        // through joinClash.
        merge(level, side.stream().filter(wave -> AttackIndex.contribution(wave).isPresent() && ordinary(wave)).toList(), true);
    }

    /**
     * True only when build returns one group holding every given member, so partial groupings
     * count as not together.
     */
    private static boolean allTogether(final ServerLevel level, final List<BeamMergeGroups.Member> members) {
        List<BeamMergeGroups.Group> result = groups(level, members);
        return result.size() == 1 && result.get(0).members().size() == members.size();
    }

    private static void merge(final ServerLevel level, final List<KiWaveEntity> waves, final boolean clash) {
        for (KiWaveEntity wave : waves) {
            // Also skips waves grouped earlier in this same loop.
            if (NativeCooperativeGroup.lookup(wave.m_20148_()) != null) continue;
            boolean attached = false;
            for (NativeCooperativeWaveGroup group : NativeCooperativeWaveGroup.activeGroups()) {
                KiWaveEntity lead = group.lead().orElse(null);
                if (lead == null || lead.m_9236_() != level
                        || (!clash && lead.isClashLocked()) || !compatible(lead, wave)) continue;
                // In clash mode a group is used only when all of its attacks are on this side.
                if (clash && !waves.containsAll(group.attacks())) continue;
                List<BeamMergeGroups.Member> geometry = new ArrayList<>(group.geometry());
                geometry.add(member(wave));
                if (!allTogether(level, geometry)) continue;
                // A failed join moves on to the next group rather than stopping.
                if (clash ? group.joinClash(wave) : group.join(wave)) { attached = true; break; }
            }
            if (attached) continue;

            List<KiWaveEntity> cluster = new ArrayList<>();
            cluster.add(wave);
            // Greedy: each other wave joins if it is compatible with every wave already in the
            // cluster and the cluster's geometry still forms one group, so the order of waves
            // decides the result.
            for (KiWaveEntity other : waves) {
                if (other == wave || NativeCooperativeGroup.lookup(other.m_20148_()) != null
                        || cluster.stream().anyMatch(first -> !compatible(first, other))) continue;
                List<BeamMergeGroups.Member> geometry = new ArrayList<>(cluster.stream().map(CooperativeWaves::member).toList());
                geometry.add(member(other));
                if (allTogether(level, geometry)) cluster.add(other);
            }
            // A lone wave forms no group and may still be clustered by a later wave in the loop.
            if (cluster.size() <= 1) continue;

            // Capacity is MAX_SIDE; after joining, these waves are skipped by lookup for the rest
            // of the loop.
            NativeCooperativeWaveGroup group = new NativeCooperativeWaveGroup(ExpansionConfig.MAX_SIDE.get());
            for (KiWaveEntity member : cluster) {
                if (clash) group.joinClash(member); else group.join(member);
            }
        }
    }
}
