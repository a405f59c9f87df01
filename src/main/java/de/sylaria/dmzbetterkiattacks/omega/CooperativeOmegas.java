/*
 * Forms cooperative omega groups from each server level's firing omegas at the end of every level
 * tick, and from a clash side's omegas through mergeClashSide. merge first tries to place each
 * ungrouped candidate into an existing CooperativeOmegaGroup whose members are all compatible with
 * it. Failing that, it greedily gathers compatible ungrouped candidates and creates a new group
 * when it finds at least two. compatible requires different players, join ticks within
 * MERGE_WINDOW, friendly server-player owners, owners and attacks within MERGE_DISTANCE, and
 * directions within MERGE_ANGLE.
 */
package de.sylaria.dmzbetterkiattacks.omega;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;

import de.sylaria.dmzbetterkiattacks.ExpansionConfig;
import de.sylaria.dmzbetterkiattacks.clash.LiveClashes;
import de.sylaria.dmzbetterkiattacks.clash.NativeAttackHooks;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;
import de.sylaria.dmzbetterkiattacks.team.AttackContribution;
import de.sylaria.dmzbetterkiattacks.team.AttackIndex;
import de.sylaria.dmzbetterkiattacks.team.NativeCooperativeGroup;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Co-op entry point that merges thrown omegas of friendly players into cooperative groups. */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class CooperativeOmegas {
    private static boolean compatible(final KiBlastEntity first, final KiBlastEntity second) {
        final AttackContribution a = AttackIndex.contribution(first).orElse(null);
        final AttackContribution b = AttackIndex.contribution(second).orElse(null);
        if (a == null || b == null || a.playerId().equals(b.playerId())
                || Math.abs(a.joinedTick() - b.joinedTick())
                > OmegaConfig.MERGE_WINDOW.get()) return false;
        if (!(first.m_19749_() instanceof ServerPlayer owner)
                || !(second.m_19749_() instanceof ServerPlayer other)
                || !NativeAttackHooks.friendly(owner, other)) return false;
        final double distance = OmegaConfig.MERGE_DISTANCE.get();
        // Distances are checked in squared form, so a MERGE_DISTANCE of 8 allows a squared
        // distance of up to 64. The direction test compares the dot product of the two directions
        // with cos(MERGE_ANGLE), which is 0.5 for 60 degrees.
        return owner.m_20280_(other) <= distance * distance && first.m_20280_(second) <= distance * distance
                && LiveClashes.direction(first).m_82526_(LiveClashes.direction(second))
                >= Math.cos(Math.toRadians(OmegaConfig.MERGE_ANGLE.get()));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(final TickEvent.LevelTickEvent event) {
        // Runs only on the server at tick end, on a host with the ball API (the members need
        // CooperativeBallMixin), with both COOP and MERGE enabled.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
                || !DmzGeneration.ballsSupported()
                || !ExpansionConfig.COOP.get() || !ExpansionConfig.MERGE.get()) return;
        // Only omegas that are still in THROWN_SMALL and not clash-locked are offered on a tick,
        // so omegas in a later phase never start a group here.
        final List<KiBlastEntity> candidates = AttackIndex.firing(level).stream()
                .filter(KiBlastEntity.class::isInstance).map(KiBlastEntity.class::cast)
                .filter(OmegaAttack::clashEligible)
                .filter(attack -> !attack.isClashLocked()
                        && OmegaAttack.phase(attack) == OmegaState.THROWN_SMALL).toList();
        merge(candidates, false);
    }

    /** Groups a clash side's omegas, under the same gates as tick. */
    public static void mergeClashSide(final List<KiBlastEntity> candidates) {
        if (DmzGeneration.ballsSupported() && ExpansionConfig.COOP.get() && ExpansionConfig.MERGE.get()) merge(candidates, true);
    }

    private static void merge(final List<KiBlastEntity> candidates, final boolean clash) {
        for (final KiBlastEntity attack : candidates) {
            // Attacks that are already grouped are skipped, including those grouped earlier in
            // this same loop.
            if (NativeCooperativeGroup.lookup(attack.m_20148_()) != null) continue;
            var joined = false;
            for (final NativeCooperativeGroup<?> raw : NativeCooperativeGroup.allGroups()) {
                if (!(raw instanceof CooperativeOmegaGroup group)) continue;
                // In clash mode, every existing member must also be among this side's candidates;
                // otherwise, no member may be clash-locked. The group is used only if join or
                // joinClash also returns true.
                if (group.attacks().stream().allMatch(member -> (clash
                                ? candidates.contains(member) : !member.isClashLocked())
                        && compatible(attack, member)) && (clash
                                ? group.joinClash(attack) : group.join(attack))) {
                    joined = true;
                    break;
                }
            }
            if (joined) continue;
            final List<KiBlastEntity> selected = new ArrayList<>();
            selected.add(attack);
            for (final KiBlastEntity other : candidates) {
                // Picks greedily in list order: each other candidate must be ungrouped, fit under
                // MERGE_PARTICIPANTS and be compatible with every candidate already chosen.
                if (other != attack && selected.size()
                        < OmegaConfig.MERGE_PARTICIPANTS.get()
                        && NativeCooperativeGroup.lookup(other.m_20148_()) == null
                        && selected.stream().allMatch(chosen -> compatible(other, chosen))) selected.add(other);
            }
            if (selected.size() < 2) continue;
            final CooperativeOmegaGroup group = new CooperativeOmegaGroup();
            for (final KiBlastEntity member : selected) {
                if (clash) group.joinClash(member);
                else group.join(member);
            }
            // The group is marked established only after all joins, so positioning during these
            // joins still uses the base groupPosition.
            group.established();
        }
    }
}
