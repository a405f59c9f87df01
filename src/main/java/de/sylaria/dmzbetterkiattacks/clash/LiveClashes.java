/*
 * Runs server-side ki clashes that several players can join. At the end of each server level tick,
 * every running clash is advanced first. Then eligible firing attacks are turned into capsule
 * shapes, and each touching pair goes to contact, which joins one attack to an existing clash or
 * starts a new one between two hostile players. Three static maps (per level, by attack id, by
 * player id) point at the same Live records, and add and remove keep them in step. A clash ends
 * through finish or finishCooperative, which take out every member and give the winning attacks
 * scaled damage.
 */
package de.sylaria.dmzbetterkiattacks.clash;

import com.dragonminez.common.combat.clash.BeamClashManager;
import com.dragonminez.common.combat.logic.player.TargetHelper;
import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.KiLaserEntity;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;

import de.sylaria.dmzbetterkiattacks.ExpansionConfig;
import de.sylaria.dmzbetterkiattacks.donation.FullKiDonation;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;
import de.sylaria.dmzbetterkiattacks.omega.CooperativeOmegas;
import de.sylaria.dmzbetterkiattacks.omega.OmegaAttack;
import de.sylaria.dmzbetterkiattacks.shatter.DimensionShatter;
import de.sylaria.dmzbetterkiattacks.team.AttackContacts;
import de.sylaria.dmzbetterkiattacks.team.AttackContribution;
import de.sylaria.dmzbetterkiattacks.team.AttackIndex;
import de.sylaria.dmzbetterkiattacks.team.BeamGeometry;
import de.sylaria.dmzbetterkiattacks.team.ClashDrain;
import de.sylaria.dmzbetterkiattacks.team.ClashSession;
import de.sylaria.dmzbetterkiattacks.team.ContributionSide;
import de.sylaria.dmzbetterkiattacks.team.CooperativeLasers;
import de.sylaria.dmzbetterkiattacks.team.CooperativeWaveState;
import de.sylaria.dmzbetterkiattacks.team.CooperativeWaves;
import de.sylaria.dmzbetterkiattacks.team.NativeCooperativeGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class LiveClashes {
    /**
     * Decided once at class load by looking for TargetHelper.areFriendlyPlayers with this exact
     * descriptor. When it is true, friendly uses ModernClashHooks; otherwise it compares
     * getRelation with FRIENDLY.
     */
    private static final boolean MODERN_TEAMS = DmzGeneration.hasMethod(
            "com.dragonminez.common.combat.logic.player.TargetHelper",
            "areFriendlyPlayers",
            "(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/entity/player/Player;)Z"
    );
    /**
     * Checked once at class load; both finish paths call ModernClashHooks.breakthrough only when
     * AbstractKiProjectile has setBreakthroughTarget(UUID).
     */
    private static final boolean BREAKTHROUGH = DmzGeneration.hasMethod(
            "com.dragonminez.common.init.entities.ki.AbstractKiProjectile",
            "setBreakthroughTarget", "(Ljava/util/UUID;)V"
    );
    /**
     * Keyed by level identity. tick creates an entry on demand and drops it again when the list is
     * empty, so levels with no clashes leave nothing behind.
     */
    private static final Map<ServerLevel, List<Live>> LEVELS = new IdentityHashMap<>();
    /**
     * An attack counts as clashing while its UUID is here. Only add puts entries in; remove takes
     * them out only if they still point at the same Live.
     */
    private static final Map<UUID, Live> ATTACKS = new HashMap<>();
    /**
     * A player is in at most one clash at a time, because add and addBundle refuse anyone already
     * present.
     */
    private static final Map<UUID, Live> PLAYERS = new HashMap<>();

    private LiveClashes() {
    }

    /**
     * A blast whose m_19749_ is non-null is measured from that entity's m_146892_; every other
     * attack uses its own m_20182_. Live stores both results once, so the clash point always moves
     * between two fixed origins.
     */
    private static Vec3 clashOrigin(AbstractKiProjectile attack) {
        return attack instanceof KiBlastEntity && attack.m_19749_() != null
                ? attack.m_19749_().m_146892_() : attack.m_20182_();
    }

    public static boolean owns(AbstractKiProjectile attack) {
        return ATTACKS.containsKey(attack.m_20148_());
    }

    /**
     * Because && binds tighter than ||, a blast qualifies if it is omega-eligible, or if it is an
     * ordinary ball that is not GIANT_BALL unless GIANT is on. Waves always qualify. A laser
     * qualifies if its clash role is MAJOR, or if it is a BEAM that ordinaryLaser accepts.
     */
    private static boolean supported(AbstractKiProjectile attack) {
        if (attack instanceof KiBlastEntity ball)
            return OmegaAttack.clashEligible(ball) || NativeAttackHooks.ordinaryBall(ball)
                    && (ExpansionConfig.GIANT.get() || !ball.getKiType().name().equals("GIANT_BALL"));
        return attack instanceof KiWaveEntity
                || attack instanceof KiLaserEntity laser
                && (attack.getClashRole() == AbstractKiProjectile.ClashRole.MAJOR
                || attack.getKiType().name().equals("BEAM") && NativeAttackHooks.ordinaryLaser(laser));
    }

    /**
     * Entry point for an omega touching another attack outside the tick scan. It needs both config
     * switches, the same server level, contributions for both attacks, and a non-suppressed
     * cooperative wave. The result reports whether contact actually left the omega in a clash, so
     * a refused join or start also gives false.
     */
    public static boolean tryOmegaContact(KiBlastEntity omega, AbstractKiProjectile other) {
        if (!(omega.m_9236_() instanceof ServerLevel level)
                || !ExpansionConfig.ADVANCED.get()
                || !ExpansionConfig.ENDPOINT.get()
                || !OmegaAttack.clashEligible(omega)
                || !supported(other)
                || other.m_9236_() != level
                || AttackIndex.contribution(omega).isEmpty()
                || AttackIndex.contribution(other).isEmpty()) return false;
        if (other instanceof CooperativeWaveState cooperative && cooperative.betterki$suppressed()) return false;
        contact(level, omega, other);
        return owns(omega);
    }

    /**
     * Evaluated on every call rather than cached, so a change to MERGE switches between
     * cooperative and plain handling, including which finish path a clash ends through.
     */
    private static boolean cooperative() {
        return DmzGeneration.manualSupported() && ExpansionConfig.MERGE.get();
    }

    /**
     * Returns the energy drained from all members of the player's clash so far, not just from this
     * player, or 0 when the player is not clashing.
     */
    public static double drained(UUID player) {
        Live live = PLAYERS.get(player);
        return live == null ? 0 : live.drained;
    }

    private static boolean friendly(ServerPlayer first, ServerPlayer second) {
        return MODERN_TEAMS
                ? ModernClashHooks.friendly(first, second)
                : TargetHelper.getRelation(first, second) == TargetHelper.Relation.FRIENDLY;
    }

    public static Optional<ClashSession> session(UUID player) {
        Live live = PLAYERS.get(player);
        return live == null ? Optional.empty() : Optional.of(live.model);
    }

    /**
     * For a blast whose player is a member, the flightVelocity stored at join is used, because
     * updateLocks rewrites a held ball's motion every tick. If that vector's m_82556_ is at most
     * 1e-8, the blast falls through to the vector built from clash pitch and yaw, which waves and
     * lasers always use.
     */
    public static Vec3 direction(AbstractKiProjectile attack) {
        if (attack instanceof KiBlastEntity) {
            Live live = ATTACKS.get(attack.m_20148_());
            Member member = live == null || attack.m_19749_() == null
                    ? null : live.members.get(attack.m_19749_().m_20148_());
            Vec3 velocity = member == null ? attack.m_20184_() : member.flightVelocity();
            if (velocity.m_82556_() > 1.0e-8) return velocity.m_82541_();
        }
        return Vec3.m_82498_(attack.getClashPitch(), attack.getClashYaw());
    }

    private static BeamGeometry.Point point(Vec3 p) {
        return new BeamGeometry.Point(p.f_82479_, p.f_82480_, p.f_82481_);
    }

    /**
     * A ball becomes a segment from its centre minus one tick of motion to its centre, with radius
     * half its size plus 0.1, so it also covers the path swept since the last tick. For example,
     * size 2 gives radius 1.1.
     */
    private static AttackContacts.Shape shape(AbstractKiProjectile attack) {
        if (attack instanceof KiBlastEntity ball) {
            Vec3 center = OmegaAttack.center(ball);
            return new AttackContacts.Shape(
                    attack.m_20148_(),
                    new BeamGeometry.Segment(
                            point(center.m_82546_(ball.m_20184_())),
                            point(center),
                            ball.getSize() / 2.0 + 0.1
                    )
            );
        }
        // A beam runs from its position along direction() for its clash beam length, at least 0.1,
        // with radius size plus 0.75.
        Vec3 start = attack.m_20182_();
        Vec3 end = start.m_82549_(direction(attack).m_82490_(Math.max(0.1F, attack.getClashBeamLength())));
        return new AttackContacts.Shape(
                attack.m_20148_(),
                new BeamGeometry.Segment(point(start), point(end), attack.getSize() + 0.75)
        );
    }

    /**
     * Runs at the highest priority in the END phase. Switching ADVANCED or ENDPOINT off dissolves
     * every clash in the level at its next tick.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        List<Live> lives = LEVELS.computeIfAbsent(level, ignored -> new ArrayList<>());
        if (!ExpansionConfig.ADVANCED.get() || !ExpansionConfig.ENDPOINT.get()) {
            // Iterates over a copy because finish removes the Live from this list.
            for (Live live : List.copyOf(lives)) finish(live, ClashSession.Result.DISSOLVED);
            return;
        }
        // Existing clashes advance before new contacts are collected, so members dropped this tick
        // can be picked up again as fresh candidates.
        for (Live live : List.copyOf(lives)) advance(live);
        Map<UUID, AbstractKiProjectile> candidates = new LinkedHashMap<>();
        List<AttackContacts.Shape> shapes = new ArrayList<>();
        // Skipped attacks: unsupported ones, ones without a contribution, suppressed cooperative
        // waves while merging is on, and attacks clash-locked by something other than this class.
        for (AbstractKiProjectile attack : AttackIndex.firing(level)) {
            if (!supported(attack)
                    || AttackIndex.contribution(attack).isEmpty()
                    || cooperative()
                    && attack instanceof CooperativeWaveState state && state.betterki$suppressed()
                    || attack.isClashLocked() && !ATTACKS.containsKey(attack.m_20148_())) continue;
            // The linked map lets the contact callback turn shape ids back into entities, in
            // firing order.
            candidates.put(attack.m_20148_(), attack);
            shapes.add(shape(attack));
        }
        // contact changes ATTACKS as it goes, so each later pair in the same visit sees clashes
        // that earlier pairs started or joined.
        AttackContacts.visit(shapes, (first, second) -> contact(
                level, candidates.get(first.attackId()), candidates.get(second.attackId())
        ));
        if (lives.isEmpty()) LEVELS.remove(level);
    }

    /**
     * Cases are tried in order: omega pickup into a nearby clash, refusals for pairs that may not
     * start a clash, already-clashing attacks, a one-sided join, then a brand-new clash.
     */
    private static void contact(ServerLevel level, AbstractKiProjectile first, AbstractKiProjectile second) {
        Live left = ATTACKS.get(first.m_20148_());
        Live right = ATTACKS.get(second.m_20148_());
        if (left == null && right == null
                && (OmegaAttack.is(first) || OmegaAttack.is(second))) {
            // When neither attack is clashing and one is an omega, each running clash in the level
            // is tested. If any non-suppressed member touches either attack's shape, both attacks
            // try to join, and the search stops once either is registered.
            for (Live live : List.copyOf(LEVELS.getOrDefault(level, List.of()))) {
                boolean touching = live.members.values().stream()
                        .map(Member::attack)
                        .filter(member -> !(member instanceof CooperativeWaveState state)
                                || !state.betterki$suppressed())
                        .anyMatch(member -> BeamGeometry.touching(
                                shape(first).segment(), shape(member).segment()
                        ) || BeamGeometry.touching(
                                shape(second).segment(), shape(member).segment()
                        ));
                if (!touching) continue;
                join(live, first);
                join(live, second);
                left = ATTACKS.get(first.m_20148_());
                right = ATTACKS.get(second.m_20148_());
                if (left != null || right != null) break;
            }
        }
        // Two free attacks never start a clash when either is a blast and neither is an omega.
        if (left == null && right == null && (first instanceof KiBlastEntity || second instanceof KiBlastEntity)
                && !OmegaAttack.is(first) && !OmegaAttack.is(second)) return;
        if (left == null && right == null && !cooperative()
                && !OmegaAttack.is(first) && !OmegaAttack.is(second)
                && (first instanceof KiLaserEntity || second instanceof KiLaserEntity)) return;
        if (left == null && right == null
                && !OmegaAttack.is(first) && !OmegaAttack.is(second)
                && (first instanceof KiLaserEntity
                && first.getClashRole() != AbstractKiProjectile.ClashRole.MAJOR
                || second instanceof KiLaserEntity
                && second.getClashRole() != AbstractKiProjectile.ClashRole.MAJOR)) return;
        // Both attacks already clashing, in the same or different clashes, leaves everything as it
        // is.
        if (left != null && right != null) return;
        // When only one attack is clashing, the other may only join that clash; join checks its
        // team and heading.
        if (left != null) {
            join(left, second);
            return;
        }
        if (right != null) {
            join(right, first);
            return;
        }
        ServerPlayer pa = (ServerPlayer) first.m_19749_();
        ServerPlayer pb = (ServerPlayer) second.m_19749_();
        // A new clash needs two hostile, idle players whose attacks face each other
        if (pa == pb
                || PLAYERS.containsKey(pa.m_20148_())
                || PLAYERS.containsKey(pb.m_20148_())
                || BeamClashManager.isClashing(pa.m_20148_())
                || BeamClashManager.isClashing(pb.m_20148_())
                || friendly(pa, pb)
                || direction(first).m_82526_(direction(second)) > -0.3) return;
        // The Live is built before anything is registered, so its origins come from these two
        // attacks.
        Live live = new Live(level, first, second);
        // A failure on side A has registered nothing yet. A failure on side B must undo side A's
        // registrations and meters, while side A's attacks fly on.
        if (!addBundle(live, first, ClashSession.Side.A)) return;
        if (!addBundle(live, second, ClashSession.Side.B)) {
            for (Member member : List.copyOf(live.members.values())) remove(live, member, false);
            return;
        }
        // The clash is listed for ticking only after both sides registered. The sync=true call
        // then pins the attacks and sends the first meter update.
        LEVELS.computeIfAbsent(level, ignored -> new ArrayList<>()).add(live);
        updateLocks(live, true);
    }

    /**
     * Steps run in this order: join the model, attach the meter, then fill the maps. If attach
     * throws, the model join is undone before rethrowing, so the model and the maps never
     * disagree. The attack's motion at this moment becomes flightVelocity, which remove uses to
     * restore a blast.
     */
    private static boolean add(Live live, AbstractKiProjectile attack, ClashSession.Side side) {
        ServerPlayer player = (ServerPlayer) attack.m_19749_();
        AttackContribution contribution = AttackIndex.contribution(attack).orElse(null);
        if (contribution == null
                || PLAYERS.containsKey(player.m_20148_())
                || ClashInputRouter.contains(player.m_20148_())
                || !live.model.join(side, contribution)) return false;
        NativeClashMeter meter;
        try {
            meter = ClashInputRouter.attach(player, attack, live.model, side);
        } catch (RuntimeException failure) {
            live.model.remove(player.m_20148_());
            throw failure;
        }
        live.members.put(player.m_20148_(), new Member(player, attack, contribution, side, meter, attack.m_20184_()));
        PLAYERS.put(player.m_20148_(), live);
        ATTACKS.put(attack.m_20148_(), live);
        return true;
    }

    /**
     * In cooperative mode, an attack in a NativeCooperativeGroup brings its whole group onto the
     * side. The limit is MAX_SIDE with MULTI, otherwise 1. With MAX_SIDE 4, a side holding 1
     * accepts a group of 3 but not a group of 4.
     */
    private static boolean addBundle(Live live, AbstractKiProjectile attack, ClashSession.Side side) {
        NativeCooperativeGroup<?> group = cooperative()
                ? NativeCooperativeGroup.lookup(attack.m_20148_()) : null;
        if (group == null) return add(live, attack, side);
        List<? extends AbstractKiProjectile> attacks = group.attacks();
        int limit = ExpansionConfig.MULTI.get() ? ExpansionConfig.MAX_SIDE.get() : 1;
        if (live.model.side(side).size() + attacks.size() > limit) return false;
        // Every group member is checked before any is added, so a refusal leaves nothing
        // registered. The exception below covers add still refusing afterwards, for example
        // through model.join.
        for (AbstractKiProjectile member : attacks) {
            if (AttackIndex.contribution(member).isEmpty()
                    || PLAYERS.containsKey(member.m_19749_().m_20148_())
                    || ClashInputRouter.contains(member.m_19749_().m_20148_())
                    || BeamClashManager.isClashing(member.m_19749_().m_20148_())) return false;
        }
        for (AbstractKiProjectile member : attacks) {
            if (!add(live, member, side))
                throw new IllegalStateException("Prevalidated cooperative bundle rejected");
        }
        return true;
    }

    /**
     * Only with MULTI, and only for a player not already clashing here or in BeamClashManager.
     * Side A is tried before B. A side qualifies when both sides have members, the player is
     * friendly to every ally and to no foe, and the attack points with the first ally: the same
     * m_82526_ test as contact's facing check, but requiring a positive value.
     */
    private static void join(Live live, AbstractKiProjectile attack) {
        if (!ExpansionConfig.MULTI.get()
                || PLAYERS.containsKey(attack.m_19749_().m_20148_())
                || BeamClashManager.isClashing(attack.m_19749_().m_20148_())) return;
        ServerPlayer player = (ServerPlayer) attack.m_19749_();
        for (ClashSession.Side side : ClashSession.Side.values()) {
            List<Member> allies = live.members.values().stream().filter(member -> member.side() == side).toList();
            List<Member> foes = live.members.values().stream().filter(member -> member.side() != side).toList();
            if (!allies.isEmpty() && !foes.isEmpty()
                    && allies.stream().allMatch(member -> friendly(player, member.player()))
                    && foes.stream().noneMatch(member -> friendly(player, member.player()))
                    && direction(attack).m_82526_(direction(allies.get(0).attack())) > 0
                    && addBundle(live, attack, side)) {
                updateLocks(live, true);
                return;
            }
        }
    }

    /**
     * A member stays only while its contribution exists, its player is in this level and passes
     * m_6084_, and its input route is attached. With DRAIN on, the cost grows with the side's
     * bonus-to-base ratio and the ticks since the clash began. For example, bonus 50 on base 100
     * gives a ratio of 0.5, and a base of 0 gives 0.
     */
    private static void advance(Live live) {
        long now = live.level.m_46467_();
        for (Member member : List.copyOf(live.members.values())) {
            ServerPlayer player = member.player();
            boolean valid = AttackIndex.contribution(member.attack()).isPresent()
                    && player.m_9236_() == live.level && player.m_6084_()
                    && ClashInputRouter.contains(player.m_20148_());
            StatsData data = StatsProvider.get(StatsCapability.INSTANCE, player).orElse(null);
            if (valid && data != null && ExpansionConfig.DRAIN.get()) {
                ContributionSide side = live.model.side(member.side());
                double ratio = side.baseDamage() > 0 ? side.bonus() / side.baseDamage() : 0;
                double cost = ClashDrain.perTick(
                        member.contribution(), ratio, now - live.model.startTick(),
                        ExpansionConfig.DRAIN_RATE.get(), 30, ExpansionConfig.INCREASING.get()
                );
                double energy = data.getResources().getCurrentEnergy();
                // The member survives only if energy is strictly above the cost. Even a failing
                // member loses up to its remaining energy, and drained adds the drop actually
                // measured, not the cost requested.
                valid = Double.isFinite(energy) && energy > cost;
                if (Double.isFinite(energy) && energy > 0) {
                    data.getResources().removeEnergy((float) Math.min(Float.MAX_VALUE, Math.min(energy, cost)));
                    live.drained += Math.max(0, energy - data.getResources().getCurrentEnergy());
                }
            } else if (data == null) valid = false;
            if (!valid) {
                remove(live, member, true);
                continue;
            }
            // Survivors refresh their side's live factor each tick from their current stats.
            live.model.side(member.side()).liveFactor(player.m_20148_(), FullKiDonation.strength(data));
        }
        // Shatter effects see both sides' attacks and the current point before the model ticks.
        DimensionShatter.clash(
                live.level, live.model,
                live.members.values().stream().filter(member -> member.side() == ClashSession.Side.A)
                        .map(Member::attack).toList(),
                live.members.values().stream().filter(member -> member.side() == ClashSession.Side.B)
                        .map(Member::attack).toList(),
                live.point()
        );
        // The timeout is given in seconds and rounded up to ticks: 7.5 gives 150. Drift is 0
        // unless WEIGHTED is on. An ongoing clash re-pins every tick but syncs meters only every
        // fourth game tick.
        ClashSession.Result result = live.model.tick(
                now, ExpansionConfig.WEIGHTED.get() ? ExpansionConfig.DRIFT.get() : 0,
                (int) Math.ceil(ExpansionConfig.TIMEOUT.get() * 20)
        );
        if (result != ClashSession.Result.ONGOING) finish(live, result);
        else updateLocks(live, now % 4 == 0);
    }

    /**
     * In cooperative mode, each side's waves, lasers and omegas are merged first. Every group
     * containing any of them then gets scale = unscaledPower / baseDamage, or 1 when the base is
     * 0: 150 over 100 gives 1.5.
     */
    private static void updateLocks(Live live, boolean sync) {
        if (cooperative()) {
            for (ClashSession.Side side : ClashSession.Side.values()) {
                List<KiWaveEntity> waves = live.members.values().stream()
                        .filter(member -> member.side() == side && member.attack() instanceof KiWaveEntity)
                        .map(member -> (KiWaveEntity) member.attack()).toList();
                CooperativeWaves.mergeClashSide(live.level, waves);
                List<KiLaserEntity> lasers = live.members.values().stream()
                        .filter(member -> member.side() == side && member.attack() instanceof KiLaserEntity)
                        .map(member -> (KiLaserEntity) member.attack()).toList();
                CooperativeLasers.mergeClashSide(live.level, lasers);
                List<KiBlastEntity> omegas = live.members.values().stream()
                        .filter(member -> member.side() == side && member.attack() instanceof KiBlastEntity
                                && OmegaAttack.is(member.attack()))
                        .map(member -> (KiBlastEntity) member.attack()).toList();
                CooperativeOmegas.mergeClashSide(omegas);
                double base = live.model.side(side).baseDamage();
                double scale = base > 0 ? live.model.side(side).unscaledPower() / base : 1;
                for (NativeCooperativeGroup<?> group : NativeCooperativeGroup.allGroups()) {
                    if (group.attacks().stream()
                            .anyMatch(a -> waves.contains(a) || lasers.contains(a) || omegas.contains(a)))
                        group.scalePower(scale);
                }
            }
        }
        Vec3 point = live.point();
        // The foe is the first opposite-side member in join order. A member with no foe is left
        // unpinned.
        for (Member member : live.members.values()) {
            Member foe = live.members.values().stream()
                    .filter(candidate -> candidate.side() != member.side()).findFirst().orElse(null);
            if (foe == null) continue;
            // Balls are held at the clash point, with their position lowered by half their size.
            if (member.attack() instanceof KiBlastEntity ball) {
                ball.m_20256_(Vec3.f_82478_);
                ball.m_6034_(point.f_82479_, point.f_82480_ - ball.getSize() / 2.0, point.f_82481_);
                ball.f_19812_ = true;
            } else if (cooperative() && member.attack() instanceof CooperativeWaveState state) {
                Vec3 delta = point.m_82546_(member.attack().m_20182_());
                float yaw = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
                float pitch = (float) -Math.toDegrees(
                        Math.atan2(delta.f_82480_, Math.hypot(delta.f_82479_, delta.f_82481_))
                );
                state.betterki$direction(yaw, pitch);
            }
            // The lock records the distance to the point and the foe player's id. Max life is
            // raised to at least 80 ticks past f_19797_, so attacks keep living while the clash
            // lasts.
            member.attack().setClashLock((float) member.attack().m_20182_().m_82554_(point), foe.player().m_20148_());
            member.attack().setMaxLife(Math.max(member.attack().getMaxLife(), member.attack().f_19797_ + 80));
            if (sync) {
                member.meter().sync(
                        (float) live.model.localPosition(member.side()),
                        member.attack().getColorBorder(),
                        foe.attack().getColorBorder(),
                        foe.player().m_19879_(),
                        point.f_82479_, point.f_82480_, point.f_82481_
                );
            }
        }
    }

    /**
     * Withdraws only when the given id is the attack this player clashes with; the attack is then
     * discarded.
     */
    public static boolean withdraw(ServerPlayer player, UUID attack) {
        Live live = PLAYERS.get(player.m_20148_());
        if (live == null) return false;
        Member member = live.members.get(player.m_20148_());
        if (member == null || !member.attack().m_20148_().equals(attack)) return false;
        remove(live, member, true);
        return true;
    }

    /**
     * The two-argument map removes leave entries belonging to another Live untouched. A blast kept
     * alive (discard false) gets its join-time flight velocity back. A discarded attack that
     * belongs to a cooperative group leaves the group instead of being killed directly.
     */
    private static void remove(Live live, Member member, boolean discard) {
        live.members.remove(member.player().m_20148_());
        PLAYERS.remove(member.player().m_20148_(), live);
        ATTACKS.remove(member.attack().m_20148_(), live);
        ClashInputRouter.detach(member.player().m_20148_());
        live.model.remove(member.player().m_20148_());
        member.attack().clearClashLock();
        if (!discard && member.attack() instanceof KiBlastEntity) {
            member.attack().m_20256_(member.flightVelocity());
            member.attack().f_19812_ = true;
        }
        if (discard) {
            NativeCooperativeGroup<?> group = cooperative()
                    ? NativeCooperativeGroup.lookup(member.attack().m_20148_()) : null;
            if (group != null) group.leave(member.player().m_20148_());
            else if (!member.attack().m_213877_()) member.attack().m_146870_();
        }
    }

    /**
     * Outside cooperative mode only one attack survives: the first winning-side member in join
     * order. Dissolved clashes keep none, because lead stays null.
     */
    private static void finish(Live live, ClashSession.Result result) {
        if (cooperative()) {
            finishCooperative(live, result);
            return;
        }
        if (result == ClashSession.Result.DISSOLVED) live.model.dissolve();
        ClashSession.Side side = result == ClashSession.Result.A_WINS
                ? ClashSession.Side.A : ClashSession.Side.B;
        Member lead = result == ClashSession.Result.DISSOLVED ? null : live.members.values().stream()
                .filter(member -> member.side() == side).findFirst().orElse(null);
        // Read before the removals below, which take each player out of the model.
        double power = live.model.side(side).unscaledPower();
        UUID loser = live.members.values().stream().filter(member -> member.side() != side)
                .map(member -> member.player().m_20148_()).findFirst().orElse(null);
        for (Member member : List.copyOf(live.members.values()))
            remove(live, member, member != lead);
        if (lead != null && !lead.attack().m_213877_()) {
            // The survivor carries the side's whole unscaled power, capped at Float.MAX_VALUE, and
            // gets 60 more ticks of life aimed past the first loser.
            lead.attack().setKiDamage((float) Math.min(Float.MAX_VALUE, power));
            lead.attack().setMaxLife(lead.attack().f_19797_ + 60);
            if (loser != null && BREAKTHROUGH) ModernClashHooks.breakthrough(lead.attack(), loser);
            OmegaAttack.clashWon(lead.attack());
        }
        List<Live> lives = LEVELS.get(live.level);
        if (lives != null) lives.remove(live);
    }

    /**
     * Every winning member survives unless the clash dissolved. The scale is fixed before any
     * removal; original damage 40 at scale 1.5 becomes 60. continueWaves is tried only when
     * continueOmegaSide returns false.
     */
    private static void finishCooperative(Live live, ClashSession.Result result) {
        boolean dissolved = result == ClashSession.Result.DISSOLVED;
        if (dissolved) live.model.dissolve();
        ClashSession.Side winner = result == ClashSession.Result.A_WINS
                ? ClashSession.Side.A : ClashSession.Side.B;
        double base = live.model.side(winner).baseDamage();
        double scale = base > 0 ? live.model.side(winner).unscaledPower() / base : 1;
        UUID loser = live.members.values().stream().filter(member -> member.side() != winner)
                .map(member -> member.player().m_20148_()).findFirst().orElse(null);
        List<Member> survivors = live.members.values().stream()
                .filter(member -> !dissolved && member.side() == winner).toList();
        for (Member member : List.copyOf(live.members.values()))
            remove(live, member, dissolved || member.side() != winner);
        if (!NativeCooperativeGroup.continueOmegaSide(
                survivors.stream().map(Member::attack).toList(),
                ExpansionConfig.MAX_SIDE.get()
        )) {
            NativeCooperativeGroup.continueWaves(survivors.stream()
                    .map(Member::attack)
                    .filter(attack -> !attack.m_213877_() && attack instanceof KiWaveEntity)
                    .map(attack -> (KiWaveEntity) attack).toList(), ExpansionConfig.MAX_SIDE.get());
        }
        // A group may hold several survivors but is scaled and given lifetime and breakthrough
        // only once, through its lead.
        HashSet<NativeCooperativeGroup<?>> handled = new HashSet<>();
        for (Member member : survivors) {
            AbstractKiProjectile attack = member.attack();
            if (attack.m_213877_()) continue;
            NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(attack.m_20148_());
            if (group != null) {
                if (!handled.add(group)) continue;
                group.scalePower(scale);
                attack = group.lead().orElseThrow();
            } else attack.setKiDamage((float) Math.min(
                    Float.MAX_VALUE, member.contribution().originalDamage() * scale));
            attack.setMaxLife(attack.f_19797_ + 60);
            if (loser != null && BREAKTHROUGH) ModernClashHooks.breakthrough(attack, loser);
            OmegaAttack.clashWon(attack);
        }
        List<Live> lives = LEVELS.get(live.level);
        if (lives != null) lives.remove(live);
    }

    /**
     * Clashes in an unloading level are dissolved, so members are discarded, before the level's
     * entry is dropped.
     */
    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            for (Live live : List.copyOf(LEVELS.getOrDefault(level, List.of())))
                finish(live, ClashSession.Result.DISSOLVED);
            LEVELS.remove(level);
        }
    }

    /**
     * Clears all three maps without running finish, so no attack is discarded or rescaled here.
     */
    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        LEVELS.clear();
        ATTACKS.clear();
        PLAYERS.clear();
    }

    /**
     * One running clash. Its members map keeps join order, which decides leads and foes.
     */
    private static final class Live {
        final ServerLevel level;
        final ClashSession model;
        final Map<UUID, Member> members = new LinkedHashMap<>();
        final Vec3 originA;
        final Vec3 originB;
        /**
         * The running total of energy actually removed from all members of this clash.
         */
        double drained;

        Live(ServerLevel level, AbstractKiProjectile first, AbstractKiProjectile second) {
            this.level = level;
            model = new ClashSession(level.m_46467_(),
                    ExpansionConfig.MULTI.get() ? ExpansionConfig.MAX_SIDE.get() : 1);
            originA = clashOrigin(first);
            originB = clashOrigin(second);
        }

        /**
         * Feeds model.position() into m_165921_ between the two fixed origins.
         */
        Vec3 point() {
            return originA.m_165921_(originB, model.position());
        }
    }

    /**
     * flightVelocity is the attack's motion captured when the member joined.
     */
    private record Member(
            ServerPlayer player, AbstractKiProjectile attack, AttackContribution contribution,
            ClashSession.Side side, NativeClashMeter meter, Vec3 flightVelocity
    ) {
    }
}
