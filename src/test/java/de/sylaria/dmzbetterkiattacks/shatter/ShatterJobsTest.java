/*
 * Tests the dimension shatter on the runner host. A ki wave released through KiAttackFireEvent is
 * indexed with its charge, and then either a LivingHurtEvent from it or DimensionShatter.clash
 * decides whether a shatter message goes out on the dmzbetterkiattacks:shatter channel. Deliveries
 * on that channel are the only server-side signal inspected, and ShatterConfig values are switched
 * through with, which restores them afterwards. Later tests cover the config commands and their
 * permission, and the client overlay and level rendering driven by the sent state.
 */
package de.sylaria.dmzbetterkiattacks.shatter;

import com.dragonminez.common.events.DMZEvent;
import com.dragonminez.common.init.MainDamageTypes;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import de.sylaria.dmzbetterkiattacks.ChargingMovement;
import de.sylaria.dmzbetterkiattacks.EffectPreferences;
import de.sylaria.dmzbetterkiattacks.team.ClashSession;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import runner.Host;
import runner.HostRunner;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.*;

class ShatterJobsTest {
    /**
     * Gives each player and technique id a distinct number, so no test reuses a name.
     */
    private static final AtomicInteger NAMES = new AtomicInteger();
    private static final SimpleChannel CHANNEL = channel();

    private static SimpleChannel channel() {
        // Host.up runs before the lookup, once for the class through the field initializer.
        Host.up();
        return NetworkRegistry.getChannel("dmzbetterkiattacks:shatter");
    }

    /** A fresh player at (x, 64, z), far from every other test's players, facing yaw. */
    private static ServerPlayer player(double x, double z, float yaw, int permission) {
        ServerPlayer player = Host.join("Shatter" + NAMES.incrementAndGet(), permission);
        player.m_6034_(x, 64, z);
        // Facing yaw; the clash tests use 0 and 180 for two players 15 apart on z.
        player.m_146922_(yaw);
        stats(player).getResources().setCurrentEnergy(1000);
        return player;
    }

    private static StatsData stats(ServerPlayer player) {
        return StatsProvider.get(StatsCapability.INSTANCE, player).orElseThrow();
    }

    /** A wave released now by the owner at the charge, indexed through the level join and KiAttackFireEvent. */
    private static KiWaveEntity fire(ServerPlayer owner, float damage, float charge) {
        // The wave has a unique technique id, beam length 10 and fire tick 0, and is already
        // firing before it joins the level.
        KiWaveEntity wave = new KiWaveEntity(owner.m_284548_(), owner);
        String id = "shatter_wave_" + NAMES.incrementAndGet();
        wave.setTechniqueId(id);
        wave.setKiType(KiAttackData.KiType.WAVE.ordinal());
        wave.setKiDamage(damage);
        wave.setBeamLength(10);
        wave.setFiring(true);
        wave.setFireTick(0);
        owner.m_284548_().m_7967_(wave);
        // Its id matches the wave's technique id, and the event carries the charge, where 2.0
        // means 200 %.
        KiAttackData technique = new KiAttackData();
        technique.setId(id);
        technique.setKiType(KiAttackData.KiType.WAVE);
        MinecraftForge.EVENT_BUS.post(new DMZEvent.KiAttackFireEvent(owner, technique, stats(owner), charge, 0));
        return wave;
    }

    private static List<ServerPlayer> receivers() {
        // Lists the player of each delivery in send order; one shatter gives one delivery per
        // receiving player.
        return CHANNEL.getDeliveries().stream().map(SimpleChannel.Delivery::player).toList();
    }

    /** Whether a hit of the amount from the wave on the target sent a shatter. */
    private static boolean hit(KiWaveEntity wave, ServerPlayer target, float amount) {
        // Counts deliveries before and after so earlier ones don't matter; the damage source is a
        // ki blast from the wave with its owner as attacker.
        int before = CHANNEL.getDeliveries().size();
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(target, MainDamageTypes.kiblast(wave.m_9236_(), wave, wave.m_19749_()), amount));
        return CHANNEL.getDeliveries().size() > before;
    }

    private static boolean clash(KiWaveEntity left, KiWaveEntity right) {
        // Clears deliveries, then clashes left against right, one attack per side, in session (0,
        // 4) at left's position; true when anyone was sent a shatter.
        CHANNEL.clearDeliveries();
        DimensionShatter.clash((ServerLevel) left.m_9236_(), new ClashSession(0, 4), List.of(left), List.of(right), left.m_20182_());
        return !receivers().isEmpty();
    }

    private static <T> void with(ForgeConfigSpec.ConfigValue<T> value, T set, Runnable body) {
        // Puts the old value back in finally, so a failed assertion inside body cannot leave the
        // setting changed for later tests.
        T old = value.get();
        value.set(set);
        try {
            body.run();
        } finally {
            value.set(old);
        }
    }

    @Test
    void singleFullyChargedHitAboveThresholdShattersOnceForPlayersInRange() {
        with(ShatterConfig.SINGLE, true, () -> {
            // The target is 5 blocks from the owner on z; edge is 95.9 and beyond 96 from the
            // target, either side of the 96 radius.
            ServerPlayer owner = player(100_000, 0, 0, 0);
            ServerPlayer target = player(100_000, 5, 0, 0);
            ServerPlayer edge = player(100_000, 5 + 95.9, 0, 0);
            ServerPlayer beyond = player(100_000, 5 + 96, 0, 0);
            // 80 000 damage at charge 2.0, that is 200 %.
            KiWaveEntity wave = fire(owner, 80_000, 2.0f);
            CHANNEL.clearDeliveries();
            assertTrue(hit(wave, target, 80_000));
            // Sorted by z: owner, target and edge receive it and beyond does not, so a player
            // exactly 96 away is outside.
            assertEquals(List.of(owner, target, edge), receivers().stream().sorted((a, b) -> Double.compare(a.m_20189_(), b.m_20189_())).toList());
            ShatterNetwork.State state = (ShatterNetwork.State) CHANNEL.getDeliveries().get(0).message();
            // The shatter is centered on the hit target, with radius 96 and duration 160 ticks.
            assertEquals(target.m_20182_(), state.position());
            assertEquals(List.of(96, 160), List.of(state.radius(), state.duration()));
            assertFalse(hit(wave, target, 80_000), "a projectile shatters once");
        });
    }

    @Test
    void hitShattersOnlyWhenSingleAttacksCountAndTheAttackIsIndexedAtFullCharge() {
        ServerPlayer owner = player(110_000, 0, 0, 0);
        ServerPlayer target = player(110_000, 5, 0, 0);
        // requireClash without allowSingleAttack (the default) ignores single hits
        assertFalse(hit(fire(owner, 80_000, 2.0f), target, 80_000));
        with(ShatterConfig.SINGLE, true, () -> {
            // The hit path needs 200 % even when requireBothSidesAt200 is off
            with(ShatterConfig.BOTH, false, () -> assertFalse(hit(fire(owner, 80_000, 1.5f), target, 80_000)));
            // 74 999 damage falls below the minimum that 80 000 meets.
            assertFalse(hit(fire(owner, 80_000, 2.0f), target, 74_999));
            // An attack never released through KiAttackFireEvent is not indexed
            KiWaveEntity unreleased = new KiWaveEntity(owner.m_284548_(), owner);
            unreleased.setFiring(true);
            owner.m_284548_().m_7967_(unreleased);
            assertFalse(hit(unreleased, target, 80_000));
            // With the feature disabled even an eligible hit does not shatter.
            with(ShatterConfig.ENABLED, false, () -> assertFalse(hit(fire(owner, 80_000, 2.0f), target, 80_000)));
        });
        // With both the single and clash requirements off, a plain full-charge hit shatters.
        with(ShatterConfig.SINGLE, false, () -> with(ShatterConfig.CLASH, false,
                () -> assertTrue(hit(fire(owner, 80_000, 2.0f), target, 80_000), "no clash required")));
    }

    @Test
    void eligibleClashOnTheLevelTickShattersOnceAndSpendsItsAttacks() {
        // a at z 0 facing yaw 0 and b 15 blocks on at yaw 180 fire toward each other; four level
        // ticks bring the waves into a clash lock.
        ServerPlayer a = player(200_000, 0, 0, 0);
        ServerPlayer b = player(200_000, 15, 180, 0);
        KiWaveEntity left = fire(a, 80_000, 2.0f);
        KiWaveEntity right = fire(b, 80_000, 2.0f);
        CHANNEL.clearDeliveries();
        for (int i = 0; i < 4; i++) HostRunner.tick();
        assertTrue(left.isClashLocked() && right.isClashLocked());
        assertEquals(2, receivers().size(), "one shatter, to both players");
        assertTrue(receivers().containsAll(List.of(a, b)));
        with(ShatterConfig.SINGLE, true, () -> assertFalse(hit(left, b, 80_000), "clash attacks are spent"));
        left.m_146870_();
        right.m_146870_();
        HostRunner.tick();
    }

    @Test
    void clashNeedsAnEligibleUnspentAttackOnEachSide() {
        ServerPlayer a = player(300_000, 0, 0, 0);
        ServerPlayer b = player(300_000, 15, 180, 0);
        KiWaveEntity full = fire(a, 80_000, 2.0f);
        KiWaveEntity partial = fire(b, 80_000, 1.5f);
        // By default both sides need 200 %, so 200 % against 150 % fails.
        assertFalse(clash(full, partial));
        // With that rule off a 150 % side is enough, and full is spent by this shatter.
        with(ShatterConfig.BOTH, false, () -> assertTrue(clash(full, fire(b, 80_000, 1.5f))));
        // The first hit of a 4-hit wave is estimated at 75 % of 80000, scaled by the owner's damage modifier
        KiWaveEntity split = fire(b, 80_000, 2.0f);
        split.setMaxHits(4);
        // A fresh wave for a's side, since full was spent by the clash above.
        KiWaveEntity other = fire(a, 80_000, 2.0f);
        // 0.75 × 80 000 = 60 000 falls short of the minimum; the modifier 1.5 lifts it to 90 000,
        // which passes.
        assertFalse(clash(other, split));
        stats(b).setKiAttackDamageModifier(1.5);
        assertTrue(clash(other, split));
        // A projectile spent on a single hit does not shatter again in a clash
        KiWaveEntity spent = fire(a, 80_000, 2.0f);
        with(ShatterConfig.SINGLE, true, () -> assertTrue(hit(spent, b, 80_000)));
        assertFalse(clash(spent, fire(b, 80_000, 2.0f)));
    }

    @Test
    void shatterCommandsAnswerChangeAndSaveTheConfig() throws Exception {
        // An operator with permission 2; a null reply from HostRunner.command marks success.
        ServerPlayer op = player(400_000, 0, 0, 2);
        assertNull(HostRunner.command(op, "/betterkiattacks shatter show"));
        // show reports every setting on one line, in this key order.
        assertEquals("enabled=" + ShatterConfig.ENABLED.get() + " minDamage=" + ShatterConfig.DAMAGE.get() + " requireClash=" + ShatterConfig.CLASH.get()
                + " both200=" + ShatterConfig.BOTH.get() + " allowSingle=" + ShatterConfig.SINGLE.get(), op.messages().get(op.messages().size() - 1));
        // Each change must also appear in this server config file.
        var file = Host.RUN.resolve("config/dmzbetterkiattacks-shatter-server.toml");
        Map<String, ForgeConfigSpec.BooleanValue> toggles = Map.of("enabled", ShatterConfig.ENABLED,
                "requireClash", ShatterConfig.CLASH, "requireBothSidesAt200", ShatterConfig.BOTH, "allowSingleAttack", ShatterConfig.SINGLE);
        // Flips each toggle, checks the value and the saved file line, then flips it back.
        for (var toggle : toggles.entrySet()) {
            boolean old = toggle.getValue().get();
            assertNull(HostRunner.command(op, "/betterkiattacks shatter " + toggle.getKey() + " " + !old));
            assertEquals(!old, toggle.getValue().get(), toggle.getKey());
            assertTrue(Files.readString(file).contains(toggle.getKey() + " = " + !old), toggle.getKey());
            assertNull(HostRunner.command(op, "/betterkiattacks shatter " + toggle.getKey() + " " + old));
        }
        double damage = ShatterConfig.DAMAGE.get();
        assertNull(HostRunner.command(op, "/betterkiattacks shatter minDamage 90000"));
        assertEquals(90_000, ShatterConfig.DAMAGE.get());
        // The file stores a double, so 90000 is written as 90000.0.
        assertTrue(Files.readString(file).contains("minDamage = 90000.0"));
        // 0.5 gets a non-null reply, marking it as rejected.
        assertNotNull(HostRunner.command(op, "/betterkiattacks shatter minDamage 0.5"));
        assertNull(HostRunner.command(op, "/betterkiattacks shatter minDamage " + damage));
        assertEquals(damage, ShatterConfig.DAMAGE.get());
    }

    @Test
    void shatterNeedsPermissionTwoWhileOtherSubcommandsStayOpenWhateverTheOrder() throws Exception {
        ServerPlayer low = player(410_000, 0, 0, 0);
        // Registers DimensionShatter's and ChargingMovement's commands in both orders, on a fresh
        // dispatcher each time.
        List<Consumer<RegisterCommandsEvent>> order = List.of(DimensionShatter::commands, ChargingMovement::commands);
        for (List<Consumer<RegisterCommandsEvent>> each : List.of(order, List.of(order.get(1), order.get(0)))) {
            CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
            each.forEach(register -> register.accept(new RegisterCommandsEvent(dispatcher)));
            // The permission-0 player cannot run shatter show, HostRunner.player can (result 1),
            // and the permission-0 player can still run chargingmovement status.
            assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("betterkiattacks shatter show", new CommandSourceStack(low)));
            assertEquals(1, dispatcher.execute("betterkiattacks shatter show", new CommandSourceStack(HostRunner.player)));
            dispatcher.execute("betterkiattacks chargingmovement status", new CommandSourceStack(low));
        }
    }

    private static int cracks() {
        // Renders the GUI overlay once and counts fills whose RGB, with alpha masked off, is
        // 0xD5F4FF.
        GuiGraphics gui = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
        return (int) gui.fills().stream().filter(f -> (f.color() & 0xFFFFFF) == 0xD5F4FF).count();
    }

    private static void clientTicks(int n) {
        // Each posts the END phase of a client tick, which ages a shown shatter by one tick.
        for (int i = 0; i < n; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    @Test
    void testCommandShattersAroundTheSenderAndTheClientShowsItUntilItEnds() {
        // far is 200 blocks away, beyond the 96 radius, so only op receives the test shatter.
        ServerPlayer op = player(420_000, 0, 0, 2);
        ServerPlayer far = player(420_000, 200, 0, 0);
        Minecraft minecraft = Minecraft.m_91087_();
        // A client level and a local player named like op, 10 blocks off, so the sent shatter is
        // shown on this client.
        ClientLevel world = new ClientLevel();
        minecraft.f_91073_ = world;
        minecraft.f_91074_ = new LocalPlayer(world, op.name());
        minecraft.f_91074_.m_6034_(420_000, 64, 10);
        CHANNEL.clearDeliveries();
        assertNull(HostRunner.command(op, "/betterkiattacks shatter test"));
        assertEquals(List.of(op), receivers());
        // Receiving the shatter plays one local sound.
        assertEquals(1, world.localSounds().size());
        assertEquals(0, cracks(), "faded out at age 0");
        clientTicks(1);
        assertTrue(cracks() > 0);
        // Notes the lines vertices drawn so far so only this render's are counted.
        var buffers = minecraft.m_91269_().m_110104_();
        int drawn = buffers.drawn(RenderType.m_110504_()).size();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), 0, new Camera()));
        // 8 rifts of 7 segments and 3 branches, 2 vertices per line
        assertEquals(160, buffers.drawn(RenderType.m_110504_()).size() - drawn);
        // With reduced flashes on, the overlay draws nothing.
        with(EffectPreferences.REDUCED_FLASHES, true, () -> assertEquals(0, cracks()));
        // 158 more ticks reach age 159; the next one reaches 160, the duration, and the overlay is
        // gone.
        clientTicks(158);
        assertTrue(cracks() > 0, "still shown at age 159 of 160");
        clientTicks(1);
        assertEquals(0, cracks());
    }
}
