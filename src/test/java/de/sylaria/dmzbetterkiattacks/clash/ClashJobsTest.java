/*
 * Exercises beam clashes end to end: players join with 1000 Ki and a party, fire() spawns a firing
 * wave and posts the host's fire event, and a server tick lets LiveClashes pair facing hostile
 * attacks into a ClashSession. Tests then follow the session through its result, Ki drain, presses
 * routed by ClashInputRouter, allies joining a side, and endings by logout, level unload or the
 * feature being switched off. The static counter keeps every joined player's name unique across
 * tests.
 */
package de.sylaria.dmzbetterkiattacks.clash;

import com.dragonminez.common.combat.clash.ClashMeter;
import com.dragonminez.common.combat.logic.player.TargetHelper;
import com.dragonminez.common.events.DMZEvent;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.BeamClashStateS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.KiAttackData;
import de.sylaria.dmzbetterkiattacks.CombatPenalties;
import de.sylaria.dmzbetterkiattacks.ExpansionConfig;
import de.sylaria.dmzbetterkiattacks.team.ClashSession;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import org.junit.jupiter.api.Test;
import runner.Host;
import runner.HostRunner;

import static org.junit.jupiter.api.Assertions.*;

class ClashJobsTest {
    private static int next;

    private static StatsData stats(ServerPlayer player) {
        return StatsProvider.get(StatsCapability.INSTANCE, player).orElseThrow();
    }

    /**
     * Players given the same party string are friends or allies here; those given null oppose
     * everyone else.
     */
    private static ServerPlayer player(String party) {
        ServerPlayer player = Host.join("Clasher" + next++, 0);
        stats(player).getResources().setCurrentEnergy(1000);
        TargetHelper.setParty(player, party);
        return player;
    }

    /** A wave released by the player at x facing yaw, announced with the host's fire event. */
    private static KiWaveEntity fire(ServerPlayer player, float damage, double x, double z, float yaw) {
        // The technique costs 10 Ki and is the one announced in the event, while the entity
        // carries only its id.
        KiAttackData technique = new KiAttackData();
        technique.setId("clash_wave");
        technique.setKiCost(10);
        KiWaveEntity wave = new KiWaveEntity(player.m_284548_(), player);
        wave.setTechniqueId("clash_wave");
        wave.setKiType(KiAttackData.KiType.WAVE.ordinal());
        wave.setKiDamage(damage);
        wave.setBeamLength(6);
        wave.setFiring(true);
        wave.setFireTick(0);
        // Placed at y 65; yaw -90 faces +x and 90 faces -x, so the pairs below, 10 blocks apart
        // with these yaws, face each other.
        wave.m_7678_(x, 65, z, yaw, 0);
        player.m_284548_().m_7967_(wave);
        MinecraftForge.EVENT_BUS.post(new DMZEvent.KiAttackFireEvent(player, technique, stats(player), 1.0F, 20));
        return wave;
    }

    @Test
    void facingHostileWavesClashDrainKiAndTheStrongerWins() {
        // 60 against 30 damage, so a's side is the stronger.
        ServerPlayer a = player(null), b = player(null);
        KiWaveEntity wa = fire(a, 60, 5000, 0, -90), wb = fire(b, 30, 5010, 0, 90);
        NetworkHandler.deliveries().clear();
        HostRunner.tick();
        // One tick pairs them into a single session shared by both, locks both waves, registers b
        // for clash input and sends a an active clash state.
        ClashSession session = LiveClashes.session(a.m_20148_()).orElseThrow();
        assertSame(session, LiveClashes.session(b.m_20148_()).orElseThrow());
        assertTrue(wa.isClashLocked() && wb.isClashLocked() && ClashInputRouter.contains(b.m_20148_()));
        assertTrue(NetworkHandler.deliveries().stream().anyMatch(d -> d.target() == a
                && d.message() instanceof BeamClashStateS2C state && state.active));
        HostRunner.tick();
        // After a second tick the position has moved past 0.5 and a has been drained Ki.
        assertTrue(session.position() > 0.5 && LiveClashes.drained(a.m_20148_()) > 0);
        // Ticks until the session ends, at most 400, so a clash that never ends fails the
        // assertions instead of looping.
        for (int i = 0; i < 400 && LiveClashes.session(a.m_20148_()).isPresent(); i++) HostRunner.tick();
        assertEquals(ClashSession.Result.A_WINS, session.result());
        // The loser's wave ends; the winner's goes on unlocked with b as its breakthrough target,
        // and both players paid Ki.
        assertTrue(wb.m_213877_() && !wa.m_213877_() && !wa.isClashLocked());
        assertEquals(b.m_20148_(), wa.getBreakthroughTarget());
        assertTrue(stats(a).getResources().getCurrentEnergy() < 1000 && stats(b).getResources().getCurrentEnergy() < 1000);
        assertFalse(ClashInputRouter.contains(a.m_20148_()));
        wa.m_146870_();
    }

    @Test
    void anAcceptedPressReinforcesTheSideAndHandsOnExhaustion() {
        Host.up(); // the boot loads the config files, so it comes before the change
        // Threshold lowered to 5 and restored in finally.
        double threshold = ExpansionConfig.EXHAUST_THRESHOLD.get();
        ExpansionConfig.EXHAUST_THRESHOLD.set(5.0);
        try {
            ServerPlayer a = player(null), b = player(null);
            KiWaveEntity wa = fire(a, 40, 6000, 0, -90), wb = fire(b, 40, 6010, 0, 90);
            NetworkHandler.deliveries().clear();
            HostRunner.tick();
            ClashSession session = LiveClashes.session(a.m_20148_()).orElseThrow();
            // The first active state sent to a carries the seed and start tick the client meter is
            // built from.
            BeamClashStateS2C state = NetworkHandler.deliveries().stream().filter(d -> d.target() == a)
                    .map(d -> (BeamClashStateS2C) d.message()).filter(s -> s.active).findFirst().orElseThrow();
            // A press off the meter's marker is handled but does not reinforce.
            assertTrue(ClashInputRouter.press(a, 0F, 2F));
            // The press returns true because a is in a clash, but with marker value 2 no bonus is
            // added and a is not exhausted.
            assertEquals(0, session.side(ClashSession.Side.A).bonus());
            assertFalse(CombatPenalties.exhausted(a));
            // The client presses while its copy of the seeded meter is in the green zone.
            float pressed = -1;
            // Each tick, times from now up to now + 2 are sampled in steps of 0.05; a press is
            // tried only where the marker is at least 0.02 inside the green bounds, and the first
            // accepted one ends both loops.
            for (int tick = 0; tick < 80 && pressed < 0; tick++) {
                long now = a.m_284548_().m_46467_() - state.startTick;
                for (float t = now; t < now + 2 && pressed < 0; t += 0.05F) {
                    ClashMeter.Sample sample = ClashMeter.sample(state.seed, t);
                    if (sample.marker() > sample.greenStart() + 0.02F && sample.marker() < sample.greenEnd() - 0.02F
                            && ClashInputRouter.press(a, t, sample.marker())) pressed = t;
                }
                if (pressed < 0) HostRunner.tick();
            }
            assertTrue(pressed >= 0);
            // One accepted press gives side A a bonus of 2.0 and exhausts a but not b.
            assertEquals(2.0, session.side(ClashSession.Side.A).bonus(), 1e-9);
            assertTrue(CombatPenalties.exhausted(a) && !CombatPenalties.exhausted(b));
            // While exhausted, a strike of 10 for a comes out as 5.
            DMZEvent.DamageModifyEvent strike = new DMZEvent.DamageModifyEvent(a, DMZEvent.DamageSourceType.STRIKE, 10);
            MinecraftForge.EVENT_BUS.post(strike);
            assertEquals(5.0, strike.getAmount(), 1e-9);
            // A player outside any clash is left to the host's own handling.
            assertFalse(ClashInputRouter.press(player(null), 0F, 0F));
            wa.m_146870_();
            wb.m_146870_();
        } finally {
            ExpansionConfig.EXHAUST_THRESHOLD.set(threshold);
        }
    }

    @Test
    void onlyHostileFacingAttacksClashAnAllyJoinsItsFriendsSideAndSwitchingOffDissolves() {
        // f1 and f2 share a party and face each other, so they do not clash.
        ServerPlayer f1 = player("clash_friends"), f2 = player("clash_friends"), c1 = player(null), c2 = player(null);
        fire(f1, 40, 7000, 0, -90);
        fire(f2, 40, 7010, 0, 90);
        // Hostile attacks crossing at a right angle do not face each other.
        fire(c1, 40, 7100, 0, -90);
        // c1 at (7100, 0) faces +x; c2 at (7103, -3) with yaw 0 faces +z, crossing it at a right
        // angle.
        fire(c2, 40, 7103, -3, 0);
        ServerPlayer a = player("clash_allies"), b = player(null), ally = player("clash_allies");
        KiWaveEntity wa = fire(a, 40, 7200, 0, -90), wb = fire(b, 40, 7210, 0, 90);
        HostRunner.tick();
        assertTrue(LiveClashes.session(f1.m_20148_()).isEmpty() && LiveClashes.session(c1.m_20148_()).isEmpty());
        ClashSession session = LiveClashes.session(a.m_20148_()).orElseThrow();
        // ally shares a's party, fires one block beside a in the same direction, and joins side A
        // on the next tick, making it two members.
        KiWaveEntity wAlly = fire(ally, 40, 7200, 1, -90);
        HostRunner.tick();
        assertSame(session, LiveClashes.session(ally.m_20148_()).orElseThrow());
        assertEquals(2, session.side(ClashSession.Side.A).size());
        // A member whose Ki cannot pay the upkeep drops out; its attack is removed, the clash goes on.
        stats(ally).getResources().setCurrentEnergy(0);
        HostRunner.tick();
        assertTrue(wAlly.m_213877_() && LiveClashes.session(ally.m_20148_()).isEmpty());
        assertEquals(ClashSession.Result.ONGOING, session.result());
        // Turning ADVANCED off dissolves the running session on the next tick and ends both waves.
        ExpansionConfig.ADVANCED.set(false);
        try {
            HostRunner.tick();
        } finally {
            ExpansionConfig.ADVANCED.set(true);
        }
        assertEquals(ClashSession.Result.DISSOLVED, session.result());
        assertTrue(wa.m_213877_() && wb.m_213877_());
    }

    @Test
    void anAllysGiantBallJoinsARunningClashOnlyWhileGiantClashesAreAllowed() {
        Host.up();
        // The previous GIANT value is restored in finally.
        boolean giant = ExpansionConfig.GIANT.get();
        ExpansionConfig.GIANT.set(false);
        try {
            ServerPlayer a = player("clash_giants"), b = player(null), c = player("clash_giants");
            KiWaveEntity wa = fire(a, 40, 7600, 0, -90), wb = fire(b, 40, 7610, 0, 90);
            KiAttackData technique = new KiAttackData();
            technique.setId("clash_giant");
            technique.setKiType(KiAttackData.KiType.GIANT_BALL);
            stats(c).getTechniques().getUnlockedTechniques().put("clash_giant", technique);
            KiBlastEntity ball = new KiBlastEntity(c.m_284548_(), c);
            ball.setTechniqueId("clash_giant");
            ball.setKiType(KiAttackData.KiType.GIANT_BALL.ordinal());
            ball.setKiDamage(40);
            ball.setFiring(true);
            ball.setFireTick(0);
            // Placed beside a's wave, facing +x like it.
            ball.m_7678_(7602, 65, 1, -90, 0);
            c.m_284548_().m_7967_(ball);
            MinecraftForge.EVENT_BUS.post(new DMZEvent.KiAttackFireEvent(c, technique, stats(c), 1.0F, 20));
            HostRunner.tick();
            // Two ticks with giant clashes off: the ball is neither locked nor joined.
            HostRunner.tick();
            ClashSession session = LiveClashes.session(a.m_20148_()).orElseThrow();
            assertTrue(LiveClashes.session(c.m_20148_()).isEmpty() && !ball.isClashLocked());
            // Switching GIANT on lets the same ball join side A on the next tick without firing
            // again.
            ExpansionConfig.GIANT.set(true);
            HostRunner.tick();
            assertSame(session, LiveClashes.session(c.m_20148_()).orElseThrow());
            assertEquals(2, session.side(ClashSession.Side.A).size());
            wa.m_146870_();
            wb.m_146870_();
            ball.m_146870_();
        } finally {
            ExpansionConfig.GIANT.set(giant);
        }
    }

    @Test
    void aLoggedOutPlayerLosesTheClashAndAnUnloadedLevelDissolvesIt() {
        ServerPlayer a = player(null), b = player(null);
        KiWaveEntity wa = fire(a, 40, 7400, 0, -90), wb = fire(b, 40, 7410, 0, 90);
        HostRunner.tick();
        ClashSession first = LiveClashes.session(a.m_20148_()).orElseThrow();
        // Logout removes b from clash input at once; the result is settled on the next tick, where
        // a wins and only b's wave ends.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(b));
        assertFalse(ClashInputRouter.contains(b.m_20148_()));
        HostRunner.tick();
        assertEquals(ClashSession.Result.A_WINS, first.result());
        assertTrue(wb.m_213877_() && !wa.m_213877_());
        wa.m_146870_();

        // A separate level whose players clash there as they do in the main level.
        ServerLevel level = new ServerLevel(HostRunner.server, ResourceKey.create(
                new ResourceLocation("minecraft", "dimension"), new ResourceLocation("betterki_test", "clash")));
        ServerPlayer c = new ServerPlayer(HostRunner.server, level, "ClashFar1"), d = new ServerPlayer(HostRunner.server, level, "ClashFar2");
        HostRunner.server.addPlayer(c);
        HostRunner.server.addPlayer(d);
        KiWaveEntity wc = fire(c, 40, 0, 0, -90), wd = fire(d, 40, 10, 0, 90);
        HostRunner.tick();
        ClashSession second = LiveClashes.session(c.m_20148_()).orElseThrow();
        // Unloading that level dissolves the clash without a tick, ends both waves and removes c
        // from clash input.
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        assertEquals(ClashSession.Result.DISSOLVED, second.result());
        assertTrue(wc.m_213877_() && wd.m_213877_() && !ClashInputRouter.contains(c.m_20148_()));
    }
}
