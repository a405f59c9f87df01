/*
 * Runs the team features inside the host game through runner.Host and HostRunner. The nested
 * attack classes supply the betterki$ hooks that the team code reads and writes. release() spawns
 * an attack at a point and posts the host's KiAttackFireEvent, and HostRunner.tick() advances the
 * server so grouping, shields, carrying and clashes take effect. Each test uses its own x region,
 * and afterwards removes what it made or restores config values in finally blocks.
 */
package de.sylaria.dmzbetterkiattacks.team;

import com.dragonminez.common.combat.logic.player.TargetHelper;
import com.dragonminez.common.events.DMZEvent;
import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBarrierEntity;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.KiLaserEntity;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.KiAttackData;
import de.sylaria.dmzbetterkiattacks.ExpansionConfig;
import de.sylaria.dmzbetterkiattacks.clash.LiveClashes;
import de.sylaria.dmzbetterkiattacks.omega.OmegaAttack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.EventBus;
import org.junit.jupiter.api.Test;
import runner.Host;
import runner.HostRunner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class TeamJobsTest {
    /**
     * Numbers player names so each join gets a fresh name.
     */
    private static int next;

    /** What the team mixins add to the host's attacks (the flag in the entity's data, as the mixins keep it in synced data). */
    interface Coop extends CooperativeLaserState, CooperativeHitHistory {
        /**
         * An interface cannot hold instance fields, so hit histories live in this static map, one
         * set per attack object.
         */
        Map<Object, Set<UUID>> HITS = new HashMap<>();
        default boolean betterki$suppressed() { return ((Entity) this).getPersistentData().m_128471_("suppressed"); }
        default void betterki$suppressed(boolean value) { ((Entity) this).getPersistentData().m_128379_("suppressed", value); }
        default void betterki$direction(float yaw, float pitch) { ((Entity) this).m_146922_(yaw); ((Entity) this).m_146926_(pitch); }
        default void betterki$length(float length) { ((AbstractKiProjectile) this).setBeamLength(length); }
        default Set<UUID> betterki$hitHistory() { return HITS.computeIfAbsent(this, key -> new HashSet<>()); }
        /**
         * Counts as ordinary only while no breakthrough target is set.
         */
        default boolean betterki$ordinaryTargeting() { return ((AbstractKiProjectile) this).getBreakthroughTarget() == null; }
        default boolean betterki$ordinaryLaser() { return true; }
    }

    static final class Wave extends KiWaveEntity implements Coop { Wave(ServerPlayer owner) { super(owner.m_284548_(), owner); } }

    static final class Laser extends KiLaserEntity implements Coop { Laser(ServerPlayer owner) { super(owner.m_284548_(), owner); } }

    /**
     * Keeps the detonation flag in a plain field and reports both radii as 0.
     */
    static final class Ball extends KiBlastEntity implements Coop, NativeBallLifecycle {
        boolean detonating;
        Ball(ServerPlayer owner) { super(owner.m_284548_(), owner); }
        public boolean betterki$detonating() { return detonating; }
        public void betterki$detonate() { detonating = true; }
        /**
         * Takes over the source's detonation flag.
         */
        public void betterki$copyDetonation(NativeBallLifecycle source) { detonating = source.betterki$detonating(); }
        public float betterki$currentRadius() { return 0; }
        public float betterki$maxRadius() { return 0; }
    }

    /**
     * Keeps managed, hidden and scale in plain fields and passes hit points and size through to
     * the host barrier.
     */
    static final class Shield extends KiBarrierEntity implements NativeShieldState {
        boolean managed, hidden; float scale = 1;
        Shield(ServerPlayer owner) { super(owner.m_284548_(), owner); }
        public boolean betterki$shieldManaged() { return managed; }
        public void betterki$shieldManaged(boolean value) { managed = value; }
        public boolean betterki$shieldHidden() { return hidden; }
        public void betterki$shieldHidden(boolean value) { hidden = value; }
        public float betterki$shieldScale() { return scale; }
        public void betterki$shieldScale(float value) { scale = value; }
        public float betterki$shieldHp() { return getBarrierHp(); }
        public void betterki$shieldHp(float hp) { setBarrierHp(hp); }
        public void betterki$shieldMaxHp(float hp) { setBarrierMaxHp(hp); }
        public float betterki$shieldCurrentSize() { return getCurrentSize(); }
        public void betterki$shieldExpire() { m_146870_(); }
    }

    private static StatsData stats(ServerPlayer player) {
        // orElseThrow makes a missing stats capability fail the test.
        return StatsProvider.get(StatsCapability.INSTANCE, player).orElseThrow();
    }

    private static ServerPlayer player(String party) {
        // Each player starts with 1000 energy; players given a null party serve as strangers and
        // foes.
        ServerPlayer player = Host.join("Teammate" + next++, 0);
        stats(player).getResources().setCurrentEnergy(1000);
        TargetHelper.setParty(player, party);
        return player;
    }

    /** The attack released at (x, 65, z) facing yaw, announced with the host's fire event at the given charge. */
    private static <T extends AbstractKiProjectile> T release(T attack, KiAttackData.KiType type, float charge,
                                                               float size, double x, double z, float yaw) {
        ServerPlayer owner = (ServerPlayer) attack.m_19749_();
        KiAttackData technique = new KiAttackData();
        // Keeps a preset technique id, such as OmegaAttack.ID, and otherwise uses "team_" plus the
        // type name, e.g. "team_WAVE".
        technique.setId(attack.getTechniqueId().isEmpty() ? "team_" + type : attack.getTechniqueId());
        technique.setKiType(type);
        technique.setKiCost(400);
        // Registers the technique as unlocked for the owner.
        stats(owner).getTechniques().getUnlockedTechniques().put(technique.getId(), technique);
        attack.setTechniqueId(technique.getId());
        attack.setKiType(type.ordinal());
        // Every release uses Ki damage 40, beam length 6 and fire tick 0; only type, charge, size,
        // position and yaw vary.
        attack.setKiDamage(40);
        attack.setSize(size);
        attack.setBeamLength(6);
        attack.setFiring(true);
        attack.setFireTick(0);
        attack.m_7678_(x, 65, z, yaw, 0);
        // The attack is in the level before the fire event is posted; the first test shows the
        // event claiming attacks already released on this tick.
        attack.m_9236_().m_7967_(attack);
        MinecraftForge.EVENT_BUS.post(new DMZEvent.KiAttackFireEvent(owner, technique, stats(owner), charge, 20));
        return attack;
    }

    @Test
    void aReleaseIsIndexedWithItsChargeCostAndStatsFromTheFireEvent() {
        ServerPlayer owner = player(null), other = player(null);
        Wave wave = release(new Wave(owner), KiAttackData.KiType.WAVE, 1.25F, 2, -5000, 0, 0);
        // Charge 1.25 is stored as 125, the technique's Ki cost 400 as cost, and size 2 as radius.
        assertEquals(new AttackContribution(owner.m_20148_(), wave.m_20148_(), "team_WAVE", "WAVE", 40, 10, 125, 400, 2,
                owner.m_284548_().m_46467_()), AttackIndex.contribution(wave).orElseThrow());
        // Only the firing player's attacks of that technique released on this tick are claimed.
        Wave foreign = new Wave(other), late = new Wave(owner);
        foreign.setTechniqueId("team_WAVE");
        foreign.setFiring(true);
        foreign.setFireTick(0);
        owner.m_284548_().m_7967_(foreign);
        late.f_19797_ = 5;
        release(late, KiAttackData.KiType.WAVE, 1F, 1, -5000, 40, 0);
        assertTrue(AttackIndex.contribution(foreign).isEmpty() && AttackIndex.contribution(late).isEmpty());
        // After m_146870_, the wave is gone from both the contribution lookup and the level index.
        wave.m_146870_();
        assertTrue(AttackIndex.contribution(wave).isEmpty());
        assertFalse(AttackIndex.indexed(owner.m_284548_()).contains(wave));
    }

    @Test
    void friendlyWavesMergeIntoTheirLeadAndLeaveTheGroupWhenRemoved() {
        ServerPlayer a = player("team_waves"), b = player("team_waves"), stranger = player(null);
        // Sizes 3 and 4 side by side at z 0 and 1, all facing yaw -90; the stranger's wave at z -1
        // stays ungrouped.
        Wave first = release(new Wave(a), KiAttackData.KiType.WAVE, 1F, 3, -5100, 0, -90);
        Wave second = release(new Wave(b), KiAttackData.KiType.WAVE, 1F, 4, -5100, 1, -90);
        Wave hostile = release(new Wave(stranger), KiAttackData.KiType.WAVE, 1F, 1, -5100, -1, -90);
        HostRunner.tick();
        NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(first.m_20148_());
        assertSame(group, NativeCooperativeGroup.lookup(second.m_20148_()));
        assertNull(NativeCooperativeGroup.lookup(hostile.m_20148_()));
        // first leads and is not suppressed; second is suppressed.
        assertTrue(!first.betterki$suppressed() && second.betterki$suppressed());
        // Size sqrt(9 + 16) = 5 and Ki damage 40 + 40 = 80.
        assertEquals(5, first.getSize(), 1e-6);
        assertEquals(80, first.getKiDamage(), 1e-6);
        // Only the lead hits, for every member's share at its owner's damage modifier.
        stats(b).setKiAttackDamageModifier(2);
        // A hit through the suppressed member is refused.
        assertFalse(group.hit(second, stranger, 40));
        assertTrue(group.hit(first, stranger, 40));
        // Each of the two members carries half of 40: 20 at a's modifier plus 20 at b's modifier 2
        // gives 60.
        assertEquals(60, stranger.lastHurtAmount(), 1e-4);
        second.m_146870_();
        // Removing second leaves one member, and the lead's size returns to 3.
        assertEquals(1, group.model().members().size());
        assertEquals(3, first.getSize(), 1e-6);
        // When the lead goes, the whole group goes.
        Wave third = release(new Wave(b), KiAttackData.KiType.WAVE, 1F, 4, -5100, 1, -90);
        HostRunner.tick();
        // third joins the existing group on the next tick.
        assertSame(group, NativeCooperativeGroup.lookup(third.m_20148_()));
        // Removing the lead also ends third and clears its lookup.
        first.m_146870_();
        assertTrue(third.m_213877_() && NativeCooperativeGroup.lookup(third.m_20148_()) == null);
        hostile.m_146870_();
    }

    @Test
    void friendlyLasersMergeAndAnUnloadedLevelDiscardsTheirGroup() {
        // Brings the host up before building a separate level keyed betterki_test:team.
        Host.up();
        ServerLevel level = new ServerLevel(HostRunner.server, ResourceKey.create(
                new ResourceLocation("minecraft", "dimension"), new ResourceLocation("betterki_test", "team")));
        ServerPlayer a = new ServerPlayer(HostRunner.server, level, "TeamFar1"), b = new ServerPlayer(HostRunner.server, level, "TeamFar2");
        // Both players are added to the server and to one party.
        for (ServerPlayer p : new ServerPlayer[]{a, b}) {
            HostRunner.server.addPlayer(p);
            TargetHelper.setParty(p, "team_lasers");
        }
        Laser first = release(new Laser(a), KiAttackData.KiType.LASER, 1F, 3, 0, 0, 0);
        Laser second = release(new Laser(b), KiAttackData.KiType.LASER, 1F, 3, 1, 0, 0);
        HostRunner.tick();
        assertSame(NativeCooperativeLaserGroup.forAttack(first.m_20148_()), NativeCooperativeLaserGroup.forAttack(second.m_20148_()));
        assertNotNull(NativeCooperativeLaserGroup.forAttack(first.m_20148_()));
        assertTrue(second.betterki$suppressed());
        // Unloading that level ends both lasers, clears the group and empties the level's index.
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        assertTrue(first.m_213877_() && second.m_213877_());
        assertNull(NativeCooperativeGroup.lookup(first.m_20148_()));
        assertTrue(AttackIndex.indexed(level).isEmpty());
    }

    @Test
    void youngFriendlyBallsFlyingTogetherMergeAndAServerStopDiscardsTheGroup() {
        ServerPlayer a = player("team_balls"), b = player("team_balls");
        Ball first = release(new Ball(a), KiAttackData.KiType.SMALL_BALL, 1F, 2, -5200, 0, 0);
        Ball second = release(new Ball(b), KiAttackData.KiType.SMALL_BALL, 1F, 2, -5200, 1, 0);
        Ball old = release(new Ball(b), KiAttackData.KiType.SMALL_BALL, 1F, 2, -5200, -1, 0);
        // All three balls get the same m_20334_(1, 0, 0); old differs only by f_19797_ = 10 and
        // stays out of the group.
        for (Ball ball : new Ball[]{first, second, old}) ball.m_20334_(1, 0, 0);
        old.f_19797_ = 10;
        HostRunner.tick();
        NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(first.m_20148_());
        assertInstanceOf(NativeCooperativeBallGroup.class, group);
        assertSame(group, NativeCooperativeGroup.lookup(second.m_20148_()));
        assertNull(NativeCooperativeGroup.lookup(old.m_20148_()));
        // Two sizes of 2 merge to sqrt(4 + 4).
        assertEquals(Math.hypot(2, 2), first.getSize(), 1e-5);
        // A fresh bus with only AttackIndex and CooperativeLifecycle receives the stop event, so
        // only their handlers act.
        EventBus bus = new EventBus();
        bus.register(AttackIndex.class);
        bus.register(CooperativeLifecycle.class);
        bus.post(new ServerStoppedEvent(HostRunner.server));
        assertTrue(first.m_213877_() && second.m_213877_() && NativeCooperativeGroup.lookup(first.m_20148_()) == null);
        assertTrue(AttackIndex.indexed(a.m_284548_()).isEmpty());
    }

    @Test
    void friendlyShieldsSideBySideShareOneVisibleShieldAndDrainKi() {
        ServerPlayer a = player("team_shields"), b = player("team_shields");
        // Players stand 1 apart at the shields' positions.
        a.m_146884_(new Vec3(-5300, 64, 0));
        b.m_146884_(new Vec3(-5300, 64, 1));
        Shield first = new Shield(a), second = new Shield(b);
        first.setBarrierHp(30);
        second.setBarrierHp(10);
        release(first, KiAttackData.KiType.SHIELD, 1F, 1, -5300, 0, 0);
        release(second, KiAttackData.KiType.SHIELD, 1F, 1, -5300, 1, 0);
        // Right after release, first is managed and a is tracked, before any tick.
        assertTrue(first.managed && CooperativeShields.has(a));
        HostRunner.tick();
        assertTrue(!first.hidden && second.hidden);
        // The visible shield shows the combined 30 + 10 hit points and size sqrt(1 + 1).
        assertEquals(40, first.getBarrierHp(), 1e-4);
        assertEquals(Math.sqrt(2), first.getSize(), 1e-5);
        // One tick drew 2 energy from a's 1000.
        assertEquals(998, stats(a).getResources().getCurrentEnergy(), 1e-3);
        second.m_146870_();
        // Removing second untracks b, unmanages second and returns first to size 1.
        assertFalse(CooperativeShields.has(b) || second.managed);
        assertEquals(1, first.getSize(), 1e-5);
        a.m_146870_();
        // After a.m_146870_, a is untracked and the shield ends with it.
        assertFalse(CooperativeShields.has(a));
        assertTrue(first.m_213877_());
    }

    @Test
    void anAttackCarriesItsDefenderUntilItLeavesAndAGiantBallDetonatesAtItsDistanceLimit() {
        ServerPlayer owner = player(null), target = player(null), rival = player(null);
        Wave wave = release(new Wave(owner), KiAttackData.KiType.WAVE, 1F, 1, -5400, 0, -90);
        Wave other = release(new Wave(rival), KiAttackData.KiType.WAVE, 1F, 1, -5400, 50, -90);
        // The target stands 6 along x from the wave's start.
        target.m_146884_(new Vec3(-5394, 65, 0));
        assertTrue(AttackCarry.attach(wave, target));
        // A defender carried by one attack cannot be attached to another.
        assertFalse(AttackCarry.attach(other, target));
        // A defender much stronger than the attack's owners moves through it.
        stats(rival).setKiDamage(100);
        assertFalse(AttackCarry.attach(wave, rival));
        // The wave moves 2 back in x before the tick.
        wave.m_146884_(new Vec3(-5398, 65, 0));
        HostRunner.tick();
        // After one tick, target.m_20184_() reads (1.5, 0, 0).
        assertEquals(new Vec3(1.5, 0, 0).toString(), target.m_20184_().toString());
        wave.m_146870_();
        assertFalse(AttackCarry.carrying(wave, target));
        // Once the wave is gone, the target is free and other can attach.
        assertTrue(AttackCarry.attach(other, target));
        EventBus bus = new EventBus();
        // A bus with only AttackCarry registered drops every carry on server stop.
        bus.register(AttackCarry.class);
        bus.post(new ServerStoppedEvent(HostRunner.server));
        assertFalse(AttackCarry.carrying(other, target));
        other.m_146870_();

        // Saves the limit and sets it to 16; the finally block restores it for later tests.
        double limit = ExpansionConfig.GIANT_MAX_DISTANCE.get();
        ExpansionConfig.GIANT_MAX_DISTANCE.set(16.0);
        try {
            Ball giant = release(new Ball(owner), KiAttackData.KiType.GIANT_BALL, 1F, 4, -5500, 0, 0);
            giant.setKiRenderType(2);
            HostRunner.tick();
            assertFalse(giant.detonating);
            // Moved 20 along x from its start, past the limit of 16, the giant detonates on the
            // next tick.
            giant.m_146884_(new Vec3(-5480, 65, 0));
            HostRunner.tick();
            assertTrue(giant.detonating);
            giant.m_146870_();
        } finally {
            ExpansionConfig.GIANT_MAX_DISTANCE.set(limit);
        }
    }

    @Test
    void anOmegaSideThatWinsAClashContinuesAsOneVictoryGroupThatDropsMembersOutOfKi() {
        ServerPlayer a = player("team_victory"), ally = player("team_victory"), foe = player(null);
        Ball omega = new Ball(a);
        // The Omega id is set before release, so release keeps it as the technique id.
        omega.setTechniqueId(OmegaAttack.ID);
        release(omega, KiAttackData.KiType.GIANT_BALL, 1F, 2, -5600, 0, -90).m_20334_(1, 0, 0);
        Wave wave = release(new Wave(ally), KiAttackData.KiType.WAVE, 1F, 1, -5600, 1, -90);
        // The foe's wave starts 3 away in x and faces the other way.
        Wave hostile = release(new Wave(foe), KiAttackData.KiType.WAVE, 1F, 1, -5597, 0, 90);
        HostRunner.tick();
        // One tick starts a clash whose session a and ally share.
        ClashSession session = LiveClashes.session(a.m_20148_()).orElseThrow();
        assertSame(session, LiveClashes.session(ally.m_20148_()).orElseThrow());
        // With no energy, the foe's wave ends and the session is decided on the next tick.
        stats(foe).getResources().setCurrentEnergy(0);
        HostRunner.tick();
        assertTrue(hostile.m_213877_() && session.result() != ClashSession.Result.ONGOING);
        NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(omega.m_20148_());
        // The winning side continues as a VictoryCooperativeGroup led by omega, with the ally's
        // wave suppressed.
        assertInstanceOf(VictoryCooperativeGroup.class, group);
        assertSame(group, NativeCooperativeGroup.lookup(wave.m_20148_()));
        assertTrue(!omega.betterki$suppressed() && wave.betterki$suppressed());
        // With no energy, the ally's wave leaves the group while the group stays with omega.
        stats(ally).getResources().setCurrentEnergy(0);
        HostRunner.tick();
        assertTrue(wave.m_213877_() && NativeCooperativeGroup.lookup(wave.m_20148_()) == null);
        assertSame(group, NativeCooperativeGroup.lookup(omega.m_20148_()));
        // Discards the group so it does not outlive the test.
        group.discard();
    }

    @Test
    void aClashThatCannotSeatTheSecondSideLeavesTheFirstSidesAttackFlying() {
        ServerPlayer a = player(null), b1 = player("team_seats"), b2 = player("team_seats");
        // b1 and b2 share a party, so their waves merge on the first tick.
        Wave first = release(new Wave(b1), KiAttackData.KiType.WAVE, 1F, 1, -5700, 0, 90);
        release(new Wave(b2), KiAttackData.KiType.WAVE, 1F, 1, -5700, 1, 90);
        HostRunner.tick();
        boolean multi = ExpansionConfig.MULTI.get();
        // Saves MULTI and sets it to false; the finally block restores it.
        ExpansionConfig.MULTI.set(false);
        try {
            Wave lone = release(new Wave(a), KiAttackData.KiType.WAVE, 1F, 1, -5710, 0, -90);
            HostRunner.tick();
            // With one seat a side, the merged pair cannot clash and the lone wave flies on.
            assertTrue(LiveClashes.session(a.m_20148_()).isEmpty() && !lone.m_213877_());
            lone.m_146870_();
        } finally {
            ExpansionConfig.MULTI.set(multi);
        }
        // Discards the merged pair's group.
        NativeCooperativeGroup.lookup(first.m_20148_()).discard();
    }
}
