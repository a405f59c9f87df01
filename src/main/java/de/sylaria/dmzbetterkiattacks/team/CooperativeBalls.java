/*
 * Each server level's END tick, freshly fired ki balls that belong to no group are merged when
 * they come from different friendly players. A ball first tries existing ball groups in the same
 * level whose every member it matches, then seeds a new group from other still-ungrouped
 * candidates; that group is created only when it holds two or more balls. Membership lives in the
 * shared NativeCooperativeGroup registry, so each step rechecks lookup.
 */
package de.sylaria.dmzbetterkiattacks.team;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;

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

/** Groups qualifying balls from friendly players travelling together. */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class CooperativeBalls {
    private CooperativeBalls() {}

    /**
     * Excluding grouped, clash-locked and in-session balls stops this path from moving a ball that
     * a group or a clash already holds. Render types 0 to 2 qualify directly, and any other render
     * type qualifies only as a giant flight.
     */
    private static boolean eligible(KiBlastEntity ball) {
        return ball instanceof CooperativeWaveState
                && AttackIndex.contribution(ball).isPresent()
                && NativeCooperativeGroup.lookup(ball.m_20148_()) == null
                && !ball.isClashLocked()
                && LiveClashes.session(ball.m_19749_().m_20148_()).isEmpty()
                && (ball.getKiRenderType() >= 0 && ball.getKiRenderType() <= 2
                || NativeAttackHooks.giantFlight(ball))
                && !((NativeBallLifecycle) ball).betterki$detonating()
                && ball.f_19797_ < 10
                && ((CooperativeHitHistory) ball).betterki$ordinaryTargeting()
                && NativeAttackHooks.ordinaryBall(ball);
    }

    /**
     * A symmetric pairwise test. The balls must come from different players and share ki type,
     * render type, armor penetration and max hits, with joinedTick at most 40 apart (100 and 140
     * pass, 100 and 141 fail), and both owners must resolve through m_11259_ and be friendly.
     */
    private static boolean compatible(ServerLevel level, KiBlastEntity a, KiBlastEntity b) {
        AttackContribution ac = AttackIndex.contribution(a).orElse(null);
        AttackContribution bc = AttackIndex.contribution(b).orElse(null);
        if (ac == null || bc == null || ac.playerId().equals(bc.playerId())
                || a.getKiType() != b.getKiType()
                || a.getKiRenderType() != b.getKiRenderType()
                || a.getArmorPenetration() != b.getArmorPenetration()
                || a.getMaxHits() != b.getMaxHits()
                || Math.abs(ac.joinedTick() - bc.joinedTick()) > 40L) {
            return false;
        }
        ServerPlayer ap = level.m_7654_().m_6846_().m_11259_(ac.playerId());
        ServerPlayer bp = level.m_7654_().m_6846_().m_11259_(bc.playerId());
        if (ap == null || bp == null || !NativeAttackHooks.friendly(ap, bp)) return false;
        // For position, m_82557_ must not exceed MERGE_DISTANCE squared, the m_20191_ boxes must
        // pass m_82381_, and both m_20184_ values need m_82556_ above 1.0E-8. The m_82526_ of
        // their m_82541_ forms must reach cos(DIRECTION degrees), which is about 0.866 for 30 and
        // 0 for 90.
        double max = ExpansionConfig.MERGE_DISTANCE.get();
        return a.m_20182_().m_82557_(b.m_20182_()) <= max * max
                && a.m_20191_().m_82381_(b.m_20191_())
                && a.m_20184_().m_82556_() > 1.0E-8D && b.m_20184_().m_82556_() > 1.0E-8D
                && a.m_20184_().m_82541_().m_82526_(b.m_20184_().m_82541_())
                >= Math.cos(Math.toRadians(ExpansionConfig.DIRECTION.get()));
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
                || !DmzGeneration.ballsSupported()
                || !ExpansionConfig.COOP.get() || !ExpansionConfig.MERGE.get()) return;
        List<KiBlastEntity> candidates = AttackIndex.firing(level).stream()
                .filter(a -> a instanceof KiBlastEntity).map(a -> (KiBlastEntity) a)
                .filter(CooperativeBalls::eligible).toList();
        for (KiBlastEntity ball : candidates) {
            // An earlier iteration of this tick may already have made this ball a partner in a
            // group.
            if (NativeCooperativeGroup.lookup(ball.m_20148_()) != null) continue;
            boolean joined = false;
            for (NativeCooperativeGroup<?> group : NativeCooperativeGroup.allGroups()) {
                if (group instanceof NativeCooperativeBallGroup balls
                        && balls.lead().orElseThrow().m_9236_() == level
                        && balls.attacks().stream().allMatch(a -> compatible(level, a, ball))
                        && balls.join(ball)) {
                    joined = true;
                    break;
                }
            }
            if (joined) continue;
            List<KiBlastEntity> selected = new ArrayList<>();
            selected.add(ball);
            // The search is greedy and capped at MAX_SIDE, and each partner must match every ball
            // picked so far. If A matches B and C but B does not match C, the group is A and B,
            // and C is left out.
            for (KiBlastEntity other : candidates) {
                if (selected.size() >= ExpansionConfig.MAX_SIDE.get()) break;
                if (other != ball && NativeCooperativeGroup.lookup(other.m_20148_()) == null
                        && selected.stream().allMatch(a -> compatible(level, a, other))) {
                    selected.add(other);
                }
            }
            if (selected.size() > 1) {
                NativeCooperativeBallGroup group = new NativeCooperativeBallGroup(ExpansionConfig.MAX_SIDE.get());
                selected.forEach(group::join);
            }
        }
    }
}
