/*
 * Merges ordinary ki lasers from friendly players into shared cooperative laser groups, either on
 * each server level's END tick or on demand for one side of a clash. Both routes go through merge:
 * an ungrouped laser tries each active laser group in its level, or else gathers matching
 * ungrouped candidates into a new group of two or more. Friendliness and spatial grouping are
 * delegated to BeamMergeGroups.build, while compatible checks only attack settings.
 */
package de.sylaria.dmzbetterkiattacks.team;

import com.dragonminez.common.init.entities.ki.KiLaserEntity;

import de.sylaria.dmzbetterkiattacks.ExpansionConfig;
import de.sylaria.dmzbetterkiattacks.clash.LiveClashes;
import de.sylaria.dmzbetterkiattacks.clash.NativeAttackHooks;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Groups qualifying ordinary laser streams from friendly players traveling together. */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class CooperativeLasers {
    private CooperativeLasers() {}

    private static boolean eligible(KiLaserEntity laser) {
        return AttackIndex.contribution(laser).isPresent()
                && NativeCooperativeGroup.lookup(laser.m_20148_()) == null
                && !laser.isClashLocked()
                && LiveClashes.session(laser.m_19749_().m_20148_()).isEmpty()
                && ordinary(laser);
    }

    /**
     * A laser counts as ordinary only if it implements both CooperativeLaserState and
     * CooperativeHitHistory, both flags are set, its hit history is still empty and
     * NativeAttackHooks accepts it. The clash path reuses this check without the clash-lock and
     * session checks in eligible.
     */
    private static boolean ordinary(KiLaserEntity laser) {
        return laser instanceof CooperativeLaserState state
                && state.betterki$ordinaryLaser()
                && laser instanceof CooperativeHitHistory history
                && history.betterki$ordinaryTargeting()
                && history.betterki$hitHistory().isEmpty()
                && NativeAttackHooks.ordinaryLaser(laser);
    }

    /**
     * Compares only attack settings; player friendliness and position are judged inside together.
     */
    private static boolean compatible(KiLaserEntity a, KiLaserEntity b) {
        return a.getKiRenderType() == b.getKiRenderType()
                && a.getClashRole() == b.getClashRole()
                && a.getArmorPenetration() == b.getArmorPenetration()
                && a.getMaxHits() == b.getMaxHits();
    }

    /**
     * The segment starts at m_20182_ and follows the clash yaw and pitch. Its length is floored at
     * 0.1, so a zero-length beam still has extent, and its radius is a third of beamRadius, so 3.0
     * gives 1.0. The orElseThrow relies on callers having filtered for a contribution.
     */
    private static BeamMergeGroups.Member member(KiLaserEntity laser) {
        AttackContribution c = AttackIndex.contribution(laser).orElseThrow();
        return new BeamMergeGroups.Member(c, CooperativeWaves.segment(laser.m_20182_(),
                laser.getClashYaw(), laser.getClashPitch(), Math.max(0.1F, laser.getClashBeamLength()),
                c.beamRadius() / 3.0D));
    }

    /**
     * Returns true only when build puts every member into one group, so a set that splits into two
     * clusters or leaves any member out is rejected as a whole. The 40L argument matches the ball
     * path's joinedTick limit.
     */
    private static boolean together(ServerLevel level, List<BeamMergeGroups.Member> members) {
        List<BeamMergeGroups.Group> groups = BeamMergeGroups.build(members,
                ExpansionConfig.MERGE_DISTANCE.get(), ExpansionConfig.DIRECTION.get(), (a, b) -> {
                    ServerPlayer pa = level.m_7654_().m_6846_().m_11259_(a);
                    ServerPlayer pb = level.m_7654_().m_6846_().m_11259_(b);
                    return pa != null && pb != null && NativeAttackHooks.friendly(pa, pb);
                }, (a, b) -> true, ExpansionConfig.MAX_SIDE.get(), 40L);
        return groups.size() == 1 && groups.get(0).members().size() == members.size();
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
                || !DmzGeneration.manualSupported()
                || !ExpansionConfig.COOP.get() || !ExpansionConfig.MERGE.get()) return;
        List<KiLaserEntity> candidates = AttackIndex.firing(level).stream()
                .filter(a -> a instanceof KiLaserEntity).map(a -> (KiLaserEntity) a)
                .filter(CooperativeLasers::eligible).toList();
        merge(level, candidates, false);
    }

    /**
     * Entry point for clashes. It is gated only on MERGE, not COOP, and it skips eligible, so
     * clash-locked lasers in a live session can still merge as long as they are ordinary and carry
     * a contribution.
     */
    public static void mergeClashSide(ServerLevel level, List<KiLaserEntity> lasers) {
        if (!ExpansionConfig.MERGE.get()) return;
        merge(level, lasers.stream()
                .filter(a -> AttackIndex.contribution(a).isPresent() && ordinary(a)).toList(), true);
    }

    private static void merge(ServerLevel level, List<KiLaserEntity> candidates, boolean clash) {
        for (KiLaserEntity laser : candidates) {
            if (NativeCooperativeGroup.lookup(laser.m_20148_()) != null) continue;
            boolean joined = false;
            for (NativeCooperativeLaserGroup group : NativeCooperativeLaserGroup.activeGroups()) {
                KiLaserEntity lead = group.lead().orElse(null);
                // Outside a clash, groups whose lead is clash-locked are skipped, and a candidate
                // is checked only against the lead's settings rather than every member.
                if (lead == null || lead.m_9236_() != level
                        || (!clash && lead.isClashLocked()) || !compatible(lead, laser)) continue;
                // In clash mode a group is considered only if all its attacks are in this side's
                // list, which keeps groups built from other lasers out.
                if (clash && !candidates.containsAll(group.attacks())) continue;
                List<BeamMergeGroups.Member> combined = new ArrayList<>(group.geometry());
                combined.add(member(laser));
                if (together(level, combined) && (clash ? group.joinClash(laser) : group.join(laser))) {
                    joined = true;
                    break;
                }
            }
            if (joined) continue;

            List<KiLaserEntity> selected = new ArrayList<>();
            selected.add(laser);
            // Unlike the ball path there is no MAX_SIDE break here. Each partner is accepted only
            // if it matches every selected laser and the rebuilt geometry of all of them still
            // forms one group.
            for (KiLaserEntity other : candidates) {
                if (other == laser || NativeCooperativeGroup.lookup(other.m_20148_()) != null
                        || selected.stream().anyMatch(a -> !compatible(a, other))) continue;
                List<BeamMergeGroups.Member> geometry = new ArrayList<>(selected.stream()
                        .map(CooperativeLasers::member).toList());
                geometry.add(member(other));
                if (together(level, geometry)) selected.add(other);
            }
            if (selected.size() > 1) {
                NativeCooperativeLaserGroup group = new NativeCooperativeLaserGroup(ExpansionConfig.MAX_SIDE.get());
                for (KiLaserEntity a : selected) {
                    if (clash) group.joinClash(a);
                    else group.join(a);
                }
            }
        }
    }
}
