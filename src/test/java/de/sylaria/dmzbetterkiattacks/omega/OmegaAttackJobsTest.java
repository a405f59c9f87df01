/*
 * Drives the Omega ki ball through its phases on the runner host. A test subclass supplies the
 * interfaces that mixins add, and the helper thrown spawns, releases and ticks one ball. Each test
 * then calls OmegaAttack.tick, impact and phase to check charging, throwing, expansion, damage,
 * the crater, ending and clash locking. The last two tests run HostRunner.tick so the level tick
 * can fuse allied balls, once normally and once with DmzGeneration's ball flag forced to false.
 */
package de.sylaria.dmzbetterkiattacks.omega;

import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.combat.logic.player.TargetHelper;
import com.dragonminez.common.events.DMZEvent;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.PredefinedTechniques;

import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;
import de.sylaria.dmzbetterkiattacks.team.CooperativeHitHistory;
import de.sylaria.dmzbetterkiattacks.team.CooperativeWaveState;
import de.sylaria.dmzbetterkiattacks.team.NativeBallLifecycle;
import de.sylaria.dmzbetterkiattacks.team.NativeCooperativeGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

import runner.Host;
import runner.HostRunner;

class OmegaAttackJobsTest {
    /** A Ki ball with the interfaces that mixins add to the host's (OmegaTerrainAccessMixin, CooperativeBallMixin, CarryBallMixin, ModernHitHistoryMixin). */
    static final class Omega extends KiBlastEntity implements OmegaTerrainAccess, CooperativeWaveState, NativeBallLifecycle, CooperativeHitHistory {
        /**
         * Set through betterki$suppressed(boolean); the fusion test reads it to find the ball that
         * is not the lead.
         */
        boolean suppressed;

        /**
         * Starts with size 8 and 30 ki damage under the Omega technique id; joining the level
         * still shows OmegaAttack.SMALL as the size, as the first test checks.
         */
        Omega(ServerPlayer owner) {
            super(owner.m_284548_(), owner);
            setTechniqueId(OmegaAttack.ID);
            setSize(8);
            setKiDamage(30);
        }

        /**
         * Breaks a block only when m_60795_ is false for its state, setting the Blocks.f_50016_
         * default state with flag 3, and returns whether that set succeeded; the crater assertions
         * depend on this replacing the middle block.
         */
        public boolean betterki$omegaDestroy(BlockPos pos) {
            return !m_9236_().m_8055_(pos).m_60795_() && m_9236_().setBlock(pos, Blocks.f_50016_.m_49966_(), 3);
        }

        public float betterki$nativeDestructionRadius(float scale) { return scale; }
        public boolean betterki$suppressed() { return suppressed; }
        public void betterki$suppressed(boolean value) { suppressed = value; }
        public void betterki$direction(float yaw, float pitch) {}
        public void betterki$length(float length) {}
        public boolean betterki$detonating() { return false; }
        public void betterki$detonate() {}
        public void betterki$copyDetonation(NativeBallLifecycle source) {}
        /**
         * Both radii are half of getSize, so in this subclass the current and maximum radius
         * always match.
         */
        public float betterki$currentRadius() { return getSize() / 2; }
        public float betterki$maxRadius() { return getSize() / 2; }
        /**
         * Returns a new empty set on every call, so nothing added to it survives to the next call.
         */
        public Set<UUID> betterki$hitHistory() { return new HashSet<>(); }
        public boolean betterki$ordinaryTargeting() { return true; }
    }

    /**
     * Joins a player with permission 0 and places it at (x, 64, 0); each test passes its own x,
     * from -7000 to -7400.
     */
    private static ServerPlayer player(String name, double x) {
        ServerPlayer player = Host.join(name, 0);
        player.m_6034_(x, 64, 0);
        return player;
    }

    /** Held in hand as it joins the level, then released (the host's fire) and ticked once. */
    private static Omega thrown(ServerPlayer owner, float charge) {
        // The ball joins the level before it has motion or is fired, so it starts out held in the
        // CHARGING phase.
        Omega omega = new Omega(owner);
        owner.m_284548_().m_7967_(omega);
        omega.m_20256_(new Vec3(1, 0, 0));
        // Releases the ball after motion (1, 0, 0) has been set.
        omega.fireHability(0);
        // Only a positive charge posts KiAttackFireEvent; with 0 the ball keeps the default 100 %
        // charge and final size 8.
        if (charge > 0) {
            // Registers the technique first so REGISTRY holds the KiAttackData that the event
            // carries.
            OmegaTechnique.register();
            KiAttackData technique = (KiAttackData) PredefinedTechniques.REGISTRY.get(OmegaAttack.ID);
            MinecraftForge.EVENT_BUS.post(new DMZEvent.KiAttackFireEvent(owner, technique,
                    StatsProvider.get(StatsCapability.INSTANCE, owner).orElseThrow(), charge, 0));
        }
        // One tick moves the released ball from CHARGING into THROWN_SMALL.
        OmegaAttack.tick(omega);
        return omega;
    }

    @Test
    void blastRunsHeldThrownExpandingActiveEndingWithOneHitPerEntityAndACrater() {
        ServerPlayer owner = player("OmegaPhases", -7000);
        Omega omega = new Omega(owner);
        owner.m_284548_().m_7967_(omega);
        // Joining the level shows the ball at SMALL although the constructor set size 8.
        assertEquals(OmegaAttack.SMALL, omega.getSize());
        assertEquals(OmegaState.CHARGING, OmegaAttack.phase(omega));
        OmegaAttack.impact(omega); // not fired yet: nothing happens
        assertEquals(OmegaState.CHARGING, OmegaAttack.phase(omega));

        // A motion of length 2; after release and one tick the speed is 0.25, so the thrown speed
        // does not follow this length.
        omega.m_20256_(new Vec3(2, 0, 0));
        omega.fireHability(0);
        OmegaAttack.tick(omega);
        assertEquals(OmegaState.THROWN_SMALL, OmegaAttack.phase(omega));
        assertEquals(0.25, omega.m_20184_().m_82553_(), 1e-6);
        assertEquals(8f, OmegaAttack.finalSize(omega)); // base size 8 at the default 100 % charge

        OmegaAttack.impact(omega); // what OmegaBlastMixin calls on an entity or block hit
        assertEquals(OmegaState.EXPANDING, OmegaAttack.phase(omega));
        Vec3 center = OmegaAttack.center(omega);
        // A 100-health target 1 block along x and 0.9 below the center, about 1.35 from it and
        // well inside radius 4 (size 8 / 2).
        LivingEntity target = new LivingEntity(null, owner.m_284548_());
        target.setMaxHealth(100);
        target.m_21153_(100);
        target.m_6034_(center.f_82479_ + 1, center.f_82480_ - 0.9, center.f_82481_);
        owner.m_284548_().m_7967_(target);
        // One block at the center and one 20 blocks away on z, past radius 4, show that the crater
        // stays within the blast.
        BlockPos middle = BlockPos.m_274446_(center);
        BlockPos outside = middle.m_7918_(0, 0, 20);
        owner.m_284548_().setBlock(middle, Blocks.f_50069_.m_49966_(), 3);
        owner.m_284548_().setBlock(outside, Blocks.f_50069_.m_49966_(), 3);

        List<OmegaState> phases = new ArrayList<>();
        // Runs up to 500 ticks, stopping once m_213877_ reports the ball removed; phases records a
        // phase only when it differs from the last one.
        for (int i = 0; i < 500 && !omega.m_213877_(); i++) {
            OmegaAttack.tick(omega);
            if (phases.isEmpty() || phases.get(phases.size() - 1) != OmegaAttack.phase(omega)) phases.add(OmegaAttack.phase(omega));
            // While ACTIVE the size holds at the final size 8.
            if (OmegaAttack.phase(omega) == OmegaState.ACTIVE) assertEquals(8f, omega.getSize(), 1e-4);
        }
        assertEquals(List.of(OmegaState.EXPANDING, OmegaState.ACTIVE, OmegaState.ENDING), phases);
        assertTrue(omega.m_213877_());
        // 100 - 30 = 70: the 30 ki damage landed once, however many ticks the target spent inside
        // the blast.
        assertEquals(70f, target.m_21223_());
        assertTrue(owner.m_284548_().m_8055_(middle).m_60795_());
        assertFalse(owner.m_284548_().m_8055_(outside).m_60795_());
        assertEquals(center.f_82480_, OmegaAttack.center(omega).f_82480_, 1e-4); // grew and shrank around its center
        target.m_146870_();
    }

    @Test
    void thrownBlastEndsOnLifeLimitOrLostOwnerAndDetonatesOnlyOnHostileKi() {
        ServerPlayer owner = player("OmegaThrower", -7100);
        Omega expired = thrown(owner, 0);
        // Setting the age f_19797_ to getMaxLife makes the next tick remove the ball.
        expired.f_19797_ = expired.getMaxLife();
        OmegaAttack.tick(expired);
        assertTrue(expired.m_213877_());
        // Removed while still THROWN_SMALL: running out of life does not start an expansion.
        assertEquals(OmegaState.THROWN_SMALL, OmegaAttack.phase(expired));

        // This ball belongs to a second player; marking that player disconnected is enough for the
        // next tick to remove the ball.
        Omega orphan = thrown(player("OmegaLeaver", -7100), 0);
        ((ServerPlayer) orphan.m_19749_()).setDisconnected(true);
        OmegaAttack.tick(orphan);
        assertTrue(orphan.m_213877_());

        ServerPlayer friend = player("OmegaFriend", -7100);
        ServerPlayer foe = player("OmegaFoe", -7100);
        // owner and friend share a party and foe is in none, so only foe's ki counts as hostile.
        TargetHelper.setParty(owner, "omega-party");
        TargetHelper.setParty(friend, "omega-party");
        Omega omega = thrown(owner, 0);
        KiBlastEntity friendly = new KiBlastEntity(owner.m_284548_(), friend);
        // A firing ki blast from the friend placed exactly on the omega leaves it flying in
        // THROWN_SMALL.
        friendly.m_146884_(omega.m_20182_());
        friendly.setFiring(true);
        owner.m_284548_().m_7967_(friendly);
        OmegaAttack.tick(omega);
        assertEquals(OmegaState.THROWN_SMALL, OmegaAttack.phase(omega));
        friendly.m_146870_();

        // The same setup with the foe's blast starts the expansion.
        KiBlastEntity hostile = new KiBlastEntity(owner.m_284548_(), foe);
        hostile.m_146884_(omega.m_20182_());
        hostile.setFiring(true);
        owner.m_284548_().m_7967_(hostile);
        OmegaAttack.tick(omega);
        assertEquals(OmegaState.EXPANDING, OmegaAttack.phase(omega));
        omega.m_146870_();
        hostile.m_146870_();
    }

    @Test
    void clashLockedBlastHoldsStillAndGrowsAtMostToFour() {
        Omega omega = thrown(player("OmegaClasher", -7200), 0);
        // Clash lock 3 with no partner; the loop then runs as many ticks as a normal expansion
        // takes.
        omega.setClashLock(3, null);
        for (int i = 0; i < (int) OmegaConfig.EXPANSION_TICKS.get(); i++) OmegaAttack.tick(omega);
        assertEquals(OmegaState.CLASH, OmegaAttack.phase(omega));
        assertEquals(Vec3.f_82478_, omega.m_20184_());
        // Growth stops at 4 although the final size is 8, and the motion is zeroed.
        assertEquals(4f, omega.getSize(), 1e-4);
        omega.m_146870_();
    }

    @Test
    void levelTickFusesFriendlyThrownOmegasOnly() {
        ServerPlayer first = player("OmegaAllyA", -7300);
        ServerPlayer second = player("OmegaAllyB", -7301);
        ServerPlayer stranger = player("OmegaStranger", -7302);
        TargetHelper.setParty(first, "omega-allies");
        TargetHelper.setParty(second, "omega-allies");
        // a is released at 150 % charge, so its final size is 8 × 1.5 = 12; b and c at 100 % stay
        // at 8.
        Omega a = thrown(first, 1.5f);
        Omega b = thrown(second, 1f);
        Omega c = thrown(stranger, 1f);
        assertEquals(12f, OmegaAttack.finalSize(a)); // 150 % charge from the release
        // One level tick groups allied thrown balls; c's owner shares no party with the others.
        HostRunner.tick();
        NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(a.m_20148_());
        assertInstanceOf(CooperativeOmegaGroup.class, group);
        assertSame(group, NativeCooperativeGroup.lookup(b.m_20148_()));
        assertNull(NativeCooperativeGroup.lookup(c.m_20148_()));
        KiBlastEntity lead = (KiBlastEntity) group.lead().orElseThrow();
        // The fused size adds volumes: cbrt(12³ + 8³) = cbrt(2240) ≈ 13.08, while the lead's
        // current size is still SMALL.
        assertEquals((float) Math.cbrt(12 * 12 * 12 + 8 * 8 * 8), OmegaAttack.finalSize(lead), 1e-3);
        assertEquals(OmegaAttack.SMALL, lead.getSize());
        // The ball that is not the lead is suppressed.
        assertTrue((lead == a ? b : a).suppressed);
        group.discard();
        c.m_146870_();
    }

    @Test
    void levelTickGroupsNoOmegasOnAHostWithoutTheBallApi() throws Exception {
        ServerPlayer first = player("OmegaLegacyA", -7400);
        ServerPlayer second = player("OmegaLegacyB", -7401);
        TargetHelper.setParty(first, "omega-legacy");
        TargetHelper.setParty(second, "omega-legacy");
        Omega a = thrown(first, 1f);
        Omega b = thrown(second, 1f);
        // Forces the private static DmzGeneration.ball to false for one level tick and puts null
        // back in finally, even if the tick throws.
        Field ball = DmzGeneration.class.getDeclaredField("ball");
        ball.setAccessible(true);
        ball.set(null, false);
        try {
            HostRunner.tick();
        } finally {
            ball.set(null, null);
        }
        // With the flag false, neither allied ball is grouped.
        assertNull(NativeCooperativeGroup.lookup(a.m_20148_()));
        assertNull(NativeCooperativeGroup.lookup(b.m_20148_()));
        a.m_146870_();
        b.m_146870_();
    }
}
