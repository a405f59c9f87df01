/*
 * Drives the root-package features through a running host: tests post host and Forge events, run
 * commands and ticks, then check config, player state and the messages recorded on the output
 * channel and the host's NetworkHandler. The static helpers at the top are shared by the tests:
 * output() and sent() count deliveries per player and message class, stats() reads the capability,
 * ki() and fire() build and announce a technique, and charge() and release() set up a held ball or
 * a firing wave. Tests that change config or static fields put the old values back in finally
 * blocks, so later tests run against the usual settings.
 */
package de.sylaria.dmzbetterkiattacks;

import com.dragonminez.client.gui.radial.AbstractRadialNode;
import com.dragonminez.common.events.DMZEvent;
import com.dragonminez.common.init.MainEffects;
import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.TechniqueChargeSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.Techniques;
import com.mojang.blaze3d.vertex.PoseStack;
import de.sylaria.dmzbetterkiattacks.client.ManualControlNode;
import de.sylaria.dmzbetterkiattacks.client.OutputNode;
import de.sylaria.dmzbetterkiattacks.donation.DonationTechnique;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;
import de.sylaria.dmzbetterkiattacks.team.NativeManualState;
import de.sylaria.dmzbetterkiattacks.terrain.TerrainAnchorConfig;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import runner.Host;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.dragonminez.common.stats.techniques.KiAttackData.KiType.SMALL_BALL;
import static com.dragonminez.common.stats.techniques.KiAttackData.KiType.WAVE;
import static org.junit.jupiter.api.Assertions.*;
import static runner.HostRunner.command;
import static runner.HostRunner.tick;

/** The root-package jobs. */
class RootJobsTest {
    /**
     * Fetched by name on each call; its recorded deliveries are what sent() counts and what
     * clearDeliveries() resets.
     */
    static SimpleChannel output() { return NetworkRegistry.getChannel("dmzbetterkiattacks:output"); }

    /**
     * Matches the player by identity and the message by simple class name only, so "State" counts
     * any message class named State, whichever outer class declares it.
     */
    static long sent(ServerPlayer player, String type) {
        return output().getDeliveries().stream().filter(d -> d.player() == player
                && d.message().getClass().getSimpleName().equals(type)).count();
    }

    /**
     * The newest chat line the player received; tests read it right after a command to check the
     * reply text.
     */
    static String last(ServerPlayer player) { return player.messages().get(player.messages().size() - 1); }

    /**
     * orElseThrow makes the test fail at once if the player has no stats capability.
     */
    static StatsData stats(ServerPlayer player) { return StatsProvider.get(StatsCapability.INSTANCE, player).orElseThrow(); }

    /**
     * Only id and type are set; every other technique field keeps its KiAttackData default.
     */
    static KiAttackData ki(String id, KiAttackData.KiType type) {
        KiAttackData ki = new KiAttackData();
        ki.setId(id);
        ki.setKiType(type);
        return ki;
    }

    /**
     * Posts the host's fire event straight onto the Forge bus with the player's live stats, so the
     * handlers run as if the technique had just been released at that charge; the last argument is
     * 0.
     */
    static void fire(ServerPlayer player, KiAttackData ki, float charge) {
        MinecraftForge.EVENT_BUS.post(new DMZEvent.KiAttackFireEvent(player, ki, stats(player), charge, 0));
    }

    @Test
    void movementCommandsChangeSaveAndSync() throws Exception {
        ServerPlayer op = Host.up(), low = Host.join("MoveLow", 0);
        // Every charging flag and the small-ball firing flag are recorded first, so the finally
        // block can put them back even when an assertion fails.
        Map<String, Boolean> old = new HashMap<>();
        ExpansionConfig.CHARGING_TYPES.forEach((type, value) -> old.put(type, value.get()));
        boolean ball = ExpansionConfig.FIRING_TYPES.get("SMALL_BALL").get();
        try {
            // Cleared so the ChargingState count below covers only the sync this command causes.
            output().clearDeliveries();
            // A null result means the command ran; the refused commands below return non-null.
            assertNull(command(op, "/betterkiattacks chargingmovement wave on"));
            // The confirmation is second to last, so one more message reaches op after it.
            assertEquals("Charging movement: wave=ON", op.messages().get(op.messages().size() - 2));
            // Reads the saved server config from disk to show the change was written to the file,
            // not only held in memory.
            String file = Files.readString(Host.RUN.resolve("config/dmzbetterkiattacks-expansion-server.toml"));
            // (?s) lets .* span lines, and [^\[]* forbids another '[' between the header and the
            // key, so wave = true must sit inside the [chargingMovement] table itself.
            assertTrue(file.matches("(?s).*\\[chargingMovement][^\\[]*wave = true.*"));
            // The change is synced to players beyond the one who ran it, so low still receives
            // exactly one ChargingState.
            assertEquals(1, sent(low, "ChargingState"));
            // The wave type owns bit value 16 in the client charging mask; the mask isolates just
            // that bit.
            assertEquals(16, OutputNetwork.clientChargingMask & 16);
            assertNull(command(op, "/betterki firingmovement small_ball on"));
            // The small_ball firing type owns bit value 1.
            assertEquals(1, OutputNetwork.clientFiringMask & 1);
            // Status works for low as well; the reply lists the ball types, with types left to the
            // host shown as native.
            assertNull(command(low, "/betterki firingmovement status"));
            assertTrue(last(low).startsWith("Firing movement: small_ball=ON, medium_ball=native"));
            assertNotNull(command(low, "/betterki chargingmovement wave off")); // below permission 2
            assertNotNull(command(low, "/betterkiattacks chargingmovement off"));
            assertNotNull(command(op, "/betterki firingmovement on")); // no root on/off for firing
            // An unknown type is not a command error: the command succeeds and answers with a
            // message instead.
            assertNull(command(op, "/betterki chargingmovement bogus status"));
            assertTrue(last(op).startsWith("Unsupported charging movement type: bogus."));
            assertNull(command(op, "/betterki firingmovement beam on")); // not a ball
            assertTrue(last(op).startsWith("Unsupported firing movement type: beam."));
            // With schema 0 and the old single flag set, the Reloading event below migrates it.
            ExpansionConfig.CHARGING_MOVEMENT.set(true); // the legacy flag migrates once on reload
            ExpansionConfig.MOVEMENT_SCHEMA.set(0);
            // Posts Reloading for the loaded config whose spec is ExpansionConfig.SPEC.
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Reloading(ModLoadingContext.get()
                    .getConfigs().stream().filter(c -> c.getSpec() == ExpansionConfig.SPEC).findFirst().orElseThrow()));
            // 2047 = 2^11 - 1, so the migration leaves all eleven mask bits set.
            assertEquals(2047, OutputNetwork.clientChargingMask);
            assertFalse(ExpansionConfig.CHARGING_MOVEMENT.get());
        } finally {
            // Restores each flag, writes the file back, refreshes the settings and resyncs every
            // player, in that order, so the client masks match the restored config for later
            // tests.
            old.forEach((type, value) -> ExpansionConfig.CHARGING_TYPES.get(type).set(value));
            ExpansionConfig.FIRING_TYPES.get("SMALL_BALL").set(ball);
            ExpansionConfig.SPEC.save();
            MovementSettings.refresh();
            ChargingMovement.syncAll(op.f_8924_);
        }
    }

    @Test
    void manualCommandRepliesAndRefusals() throws Exception {
        ServerPlayer player = Host.join("ManualCmd", 0);
        assertNull(command(player, "/betterki manual on"));
        assertEquals("Manual Ki attack control is on.", last(player));
        assertNull(command(player, "/betterki manual status"));
        assertEquals("Manual Ki Attack Control: ON", last(player));
        assertNull(command(player, "/betterki manual off"));
        assertEquals("Manual Ki attack control is off.", last(player));
        // With manual control disabled server-wide, the on command still succeeds but answers with
        // the refusal and leaves the selection off.
        ExpansionConfig.MANUAL_ALLOWED.set(false);
        try {
            assertNull(command(player, "/betterki manual on"));
            assertEquals("Manual Ki attack control is disabled on this server.", last(player));
            assertFalse(PlayerManualControl.selected(player));
        } finally {
            ExpansionConfig.MANUAL_ALLOWED.set(true);
        }
        // The host-support probe is a cached static field; forcing it to false makes the command
        // answer that a newer host mod is needed.
        Field manual = DmzGeneration.class.getDeclaredField("manual"); // the cached host probe
        manual.setAccessible(true);
        // The cached value is kept and written back in finally, because later tests read the same
        // static.
        Object old = manual.get(null);
        manual.set(null, false);
        try {
            assertNull(command(player, "/betterki manual on"));
            assertEquals("Manual Ki attack control needs a newer host mod.", last(player));
        } finally {
            manual.set(null, old);
        }
    }

    @Test
    void outputChoiceIsSelectedAndSentBack() {
        // A fresh player has already had one State message at login.
        ServerPlayer player = Host.join("OutputPick", 0);
        assertEquals(1, sent(player, "State")); // login sync
        // Client-side sends made by the test are delivered to the server as coming from this
        // player.
        SimpleChannel.clientSender = player;
        List<?> choices = new OutputNode().children(stats(player));
        // Six choices; the one at index 3 is 150, as the assertions after its selection show on
        // both the server and the client copy.
        assertEquals(6, choices.size());
        ((AbstractRadialNode) choices.get(3)).onSelect(stats(player));
        assertEquals(150, PlayerOutput.selected(player));
        assertEquals(150, OutputNetwork.clientSelected);
        // 160 is not an allowed output, and the 100 request below is sent while outputs are
        // disabled; neither produces a State, which the count of 2 further down confirms.
        OutputNetwork.choose(160); // not allowed
        ExpansionConfig.OUTPUT.set(false);
        try {
            OutputNetwork.choose(100);
            // With outputs disabled, limit returns the given value untouched even though 150 is
            // selected.
            assertEquals(180f, PlayerOutput.limit(player, 180f));
        } finally {
            ExpansionConfig.OUTPUT.set(true);
        }
        assertEquals(2, sent(player, "State"));
        // A new ServerPlayer with the same name plus a Clone event models a respawn; the selection
        // must carry over to it.
        ServerPlayer respawned = new ServerPlayer(player.f_8924_, player.m_284548_(), "OutputPick");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player));
        assertEquals(150, PlayerOutput.selected(respawned));
        List<? extends Integer> old = ExpansionConfig.OUTPUTS.get();
        try { // a stored value rounds down to the allowed list
            // Stored 150 is not in this list, so limit falls to the largest allowed value not
            // above it, 125; the order and the duplicate 125 do not change that here.
            ExpansionConfig.OUTPUTS.set(List.of(175, 100, 125, 125));
            assertEquals(125f, PlayerOutput.limit(player, 180f));
            // With an empty list the selection reads as 100.
            ExpansionConfig.OUTPUTS.set(List.of());
            assertEquals(100, PlayerOutput.selected(player));
        } finally {
            ExpansionConfig.OUTPUTS.set(old);
        }
    }

    @Test
    void manualNodeRequestsStateAndToggles() {
        ServerPlayer player = Host.join("ManualNode", 0);
        SimpleChannel.clientSender = player;
        // Set false first, so the assertion below shows that building the node brought the allowed
        // flag back as true.
        OutputNetwork.clientManualAllowed = false;
        ManualControlNode node = new ManualControlNode();
        assertTrue(OutputNetwork.clientManualAllowed);
        assertFalse(node.active(stats(player)));
        // Selecting toggles: the first selection turns control on for the player and the node, and
        // the second clears the client's selected flag.
        node.onSelect(stats(player));
        assertTrue(PlayerManualControl.selected(player) && node.active(stats(player)));
        assertEquals("Manual Ki attack control is on.", last(player));
        node.onSelect(stats(player));
        assertFalse(OutputNetwork.clientManualSelected);
    }

    @Test
    void chargeDamageAndTechniqueRules() {
        Host.up();
        try {
            // MAX sets the cap while overcharge is on; with overcharge off the cap is 175 even
            // though MAX says 190.
            KiConfig.MAX.set(190);
            assertEquals(190f, KiConfig.max());
            KiConfig.OVERCHARGE.set(false);
            assertEquals(175f, KiConfig.max());
            // With those settings 150% still gives 2.75; turning PRESERVE off makes 200% give no
            // bonus at all.
            assertEquals(2.75, KiConfig.multiplier(150), 1e-9);
            KiConfig.PRESERVE.set(false);
            assertEquals(1.0, KiConfig.multiplier(200), 1e-9);
        } finally {
            // Restores the values the other tests expect: cap 200 with overcharge and preserve on.
            KiConfig.MAX.set(200);
            KiConfig.OVERCHARGE.set(true);
            KiConfig.PRESERVE.set(true);
        }
        KiAttackData ki = ki("Kamehameha", WAVE);
        assertTrue(TechniquePolicy.normal(ki));
        // Each of these ids makes the technique not normal.
        for (String id : List.of("Super_SpiritBomb", "HAKAI", "genkidama2", "sokidan")) {
            ki.setId(id);
            assertFalse(TechniquePolicy.normal(ki), id);
        }
        ki.setId("sokidan_plus"); // whole ids only
        assertTrue(TechniquePolicy.normal(ki));
        // A local subclass carrying DonationTechnique; reporting true makes the technique not
        // normal whatever its id.
        class Donation extends KiAttackData implements DonationTechnique {
            public boolean betterki$donation() { return true; }
            public void betterki$donation(boolean value) {}
        }
        assertFalse(TechniquePolicy.normal(new Donation()));
        // A new StatsData has nothing charging, so charging() is false.
        assertFalse(TechniquePolicy.charging(new StatsData())); // nothing charging
    }

    /**
     * Posts a damage event of the given type for the player at amount 10 and returns what the
     * handlers leave, so 0 means fully blocked and 10 means untouched.
     */
    static double strike(ServerPlayer player, DMZEvent.DamageSourceType type) {
        DMZEvent.DamageModifyEvent event = new DMZEvent.DamageModifyEvent(player, type, 10);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getAmount();
    }

    /**
     * Remaining duration of the player's STUN effect instance.
     */
    static int stunTicks(ServerPlayer player) { return player.m_21124_(MainEffects.STUN.get()).m_19557_(); }

    @Test
    void overchargeStunsBlocksMeleeAndLocksClientInput() {
        ServerPlayer player = Host.join("StunFirer", 0);
        KiAttackData wave = ki("stun_wave", WAVE), heal = ki("stun_heal", WAVE);
        heal.setUtility(KiAttackData.Utility.HEAL);
        // Neither 1.5 on an attack nor 2.0 on a HEAL utility triggers the overcharge stun.
        fire(player, wave, 1.5f);
        fire(player, heal, 2.0f);
        assertFalse(CombatPenalties.stunned(player));
        // 1.6 stuns for 60 ticks and sets the host's stun status; a later fire at 2.0 raises it to
        // 100, and the client copy gets the same 100.
        fire(player, wave, 1.6f);
        assertTrue(CombatPenalties.stunned(player) && stats(player).getStatus().isStunEffect());
        assertEquals(60, stunTicks(player));
        fire(player, wave, 2.0f);
        assertEquals(100, stunTicks(player));
        assertEquals(100, OutputNetwork.clientStunTicks);
        // With NO_TELEPORT at its usual true, even a stun from the player's own overcharge keeps
        // teleport closed.
        assertFalse(OutputNetwork.clientStunTeleportAllowed);
        // While stunned, a melee attack event is cancelled, STRIKE damage drops to 0 and KI_ATTACK
        // damage stays at 10.
        AttackEntityEvent melee = new AttackEntityEvent(player);
        MinecraftForge.EVENT_BUS.post(melee);
        assertTrue(melee.isCanceled());
        assertEquals(0.0, strike(player, DMZEvent.DamageSourceType.STRIKE));
        assertEquals(10.0, strike(player, DMZEvent.DamageSourceType.KI_ATTACK));
        // A client-side player with the same name gets the lock: the handler zeroes the set
        // impulse, clears both set flags and leaves the player not sprinting.
        LocalPlayer local = new LocalPlayer(new ClientLevel(), "StunFirer");
        local.m_6858_(true);
        Input input = new Input();
        input.f_108567_ = 1f;
        input.f_108568_ = input.f_108572_ = true;
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(local, input));
        assertEquals(0f, input.f_108567_);
        assertFalse(input.f_108568_ || input.f_108572_ || local.isSprinting());
        // 101 ticks outlast the 100-tick stun, after which melee damage is back to 10.
        for (int i = 0; i < 101; i++) tick();
        assertFalse(CombatPenalties.stunned(player));
        assertEquals(0, OutputNetwork.clientStunTicks); // the player tick sync ends the client lock
        assertEquals(10.0, strike(player, DMZEvent.DamageSourceType.MELEE));
    }

    @Test
    void ownStunAllowsTransportOnlyWhenConfigured() {
        // other gets an outside 400-tick STUN before firing, so its stun is not only its own.
        ServerPlayer player = Host.join("StunTeleport", 0), other = Host.join("StunTeleportExt", 0);
        KiAttackData wave = ki("stun_tp", WAVE);
        // With NO_TELEPORT off, a stun that came only from the player's own overcharge leaves
        // teleport open, on the server and in the client flag.
        ExpansionConfig.NO_TELEPORT.set(false);
        try {
            fire(player, wave, 1.6f);
            assertTrue(OutputNetwork.clientStunTeleportAllowed);
            assertFalse(CombatPenalties.blocksTeleport(stats(player).getStatus(), player));
            other.m_7292_(new MobEffectInstance(MainEffects.STUN.get(), 400, 0, false, false, true));
            fire(other, wave, 1.6f);
            assertTrue(CombatPenalties.stunned(other));
            // For other the outside stun keeps teleport blocked.
            assertFalse(OutputNetwork.clientStunTeleportAllowed);
            assertTrue(CombatPenalties.blocksTeleport(stats(other).getStatus(), other));
        } finally {
            ExpansionConfig.NO_TELEPORT.set(true);
        }
        // Once NO_TELEPORT is back on, even the own stun blocks teleport.
        assertTrue(CombatPenalties.blocksTeleport(stats(player).getStatus(), player));
    }

    /**
     * Puts the player mid-charge at 120% on a small ball and spawns a held ball tagged with that
     * technique id, the state the cancel and movement tests start from.
     */
    static KiBlastEntity charge(ServerPlayer player) {
        Techniques techniques = stats(player).getTechniques();
        techniques.getUnlockedTechniques().put("cancel_ball", ki("cancel_ball", SMALL_BALL));
        techniques.setChargingTechniqueId("cancel_ball");
        techniques.setTechniqueCharging(true);
        techniques.setTechniqueChargePercent(120f);
        KiBlastEntity held = new KiBlastEntity(player.m_284548_(), player);
        held.setTechniqueId("cancel_ball");
        player.m_284548_().m_7967_(held);
        return held;
    }

    @Test
    void deathAndDimensionChangeCancelTheCharge() {
        ServerPlayer player = Host.join("ChargeCancel", 0);
        Techniques techniques = stats(player).getTechniques();
        // fired is a second ball in firing mode, there to show that only the held ball is
        // affected.
        KiBlastEntity held = charge(player), fired = new KiBlastEntity(player.m_284548_(), player);
        fired.setFiring(true);
        player.m_284548_().m_7967_(fired);
        // Cleared so the first host message sent after the death can be checked.
        NetworkHandler.deliveries().clear();
        // Death clears the charging flag, affects only the held ball, and the first host message
        // is a TechniqueChargeSyncS2C.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player));
        assertFalse(techniques.isTechniqueCharging());
        assertTrue(held.m_213877_());
        assertFalse(fired.m_213877_());
        assertInstanceOf(TechniqueChargeSyncS2C.class, NetworkHandler.deliveries().get(0).message());
        held = charge(player);
        output().clearDeliveries();
        // A dimension change does the same and also sends one ChargingState on the output channel.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
        assertFalse(techniques.isTechniqueCharging());
        assertTrue(held.m_213877_());
        assertEquals(1, sent(player, "ChargingState"));
        held = charge(player);
        NetworkHandler.deliveries().clear();
        // On logout the charge is cancelled too, but nothing is sent to the player who is leaving.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        assertTrue(held.m_213877_() && !techniques.isTechniqueCharging() && NetworkHandler.deliveries().isEmpty()); // no sync
        fired.m_146870_();
    }

    @Test
    void movementFollowsTypeFlagsAndVetoes() {
        ServerPlayer player = Host.join("MoveRules", 0);
        StatsData stats = stats(player);
        KiBlastEntity ball = charge(player);
        // Both flags are saved and put back in finally; each change below is followed by
        // MovementSettings.refresh() before it is checked.
        var charging = ExpansionConfig.CHARGING_TYPES.get("SMALL_BALL");
        var firing = ExpansionConfig.FIRING_TYPES.get("SMALL_BALL");
        boolean oldCharging = charging.get(), oldFiring = firing.get();
        try {
            charging.set(false);
            MovementSettings.refresh();
            assertFalse(ChargingMovement.allowedForProjectile(player, ball));
            charging.set(true);
            MovementSettings.refresh();
            assertTrue(ChargingMovement.allowedForProjectile(player, ball));
            ball.setTechniqueId("other"); // not the charging technique
            assertFalse(ChargingMovement.allowedForProjectile(player, ball));
            ball.setTechniqueId("cancel_ball");
            // A firing ball needs the firing flag; the charging flag alone no longer allows it.
            ball.setFiring(true);
            assertFalse(ChargingMovement.allowedForProjectile(player, ball));
            firing.set(true);
            MovementSettings.refresh();
            assertTrue(ChargingMovement.allowedForProjectile(player, ball));
            // A controllable ball gets no firing movement even with the flag on.
            ball.setControllable(true);
            assertFalse(ChargingMovement.firingAllowed(player, ball));
            ball.setControllable(false);
            // An overcharge stun vetoes both firing and charging movement.
            fire(player, ki("stun_move", WAVE), 1.6f);
            assertFalse(ChargingMovement.firingAllowed(player, ball) || ChargingMovement.allowed(player, stats));
        } finally {
            charging.set(oldCharging);
            firing.set(oldFiring);
            MovementSettings.refresh();
            ball.m_146870_();
        }
    }

    /**
     * Keeps the manual-control state in plain fields so the tests can read and set phase, window
     * and solo directly; drain and sync do nothing.
     */
    static final class Wave extends KiWaveEntity implements NativeManualState { // as the mixins make it
        int phase, window;
        boolean solo;
        Wave(Player owner) { super(owner.m_9236_(), owner); }
        public int betterki$manualPhase() { return phase; }
        public void betterki$manualPhase(int phase) { this.phase = phase; }
        public int betterki$manualWindow() { return window; }
        public void betterki$manualWindow(int window) { this.window = window; }
        public boolean betterki$soloPush() { return solo; }
        public void betterki$soloPush(boolean push) { solo = push; }
        public void betterki$drainNative() {}
        public void betterki$syncManualState() {}
    }

    /**
     * Gives the owner 1000 Ki, unlocks the technique under id, spawns a firing wave at fire tick 0
     * and posts the fire event at charge 1, so the next server tick sees a freshly released wave.
     */
    static Wave release(ServerPlayer owner, String id) {
        stats(owner).getResources().setCurrentEnergy(1000);
        KiAttackData ki = ki(id, WAVE);
        stats(owner).getTechniques().getUnlockedTechniques().put(id, ki);
        Wave wave = new Wave(owner);
        wave.setTechniqueId(id);
        wave.setKiType(AbstractKiProjectile.KiType.WAVE.ordinal());
        wave.setFiring(true);
        wave.setFireTick(0);
        owner.m_284548_().m_7967_(wave);
        fire(owner, ki, 1f);
        return wave;
    }

    @Test
    void manualControlHoldsAWaveUntilItsSlotStopsItOrKiRunsOut() {
        ServerPlayer player = Host.join("ManualWave", 0);
        SimpleChannel.clientSender = player;
        PlayerManualControl.select(player, true);
        Wave wave = release(player, "manual_wave");
        // The technique sits in equipped slot 2; only a stop request from that slot counts.
        stats(player).getTechniques().getEquippedSlots()[2] = "manual_wave";
        // One tick takes the wave over: phase 1, a window of 100 and a client entry keyed by the
        // technique id.
        tick();
        assertEquals(1, wave.phase);
        assertEquals(100, wave.window);
        assertEquals(wave.m_20148_(), OutputNetwork.clientManualAttacks.get("manual_wave"));
        OutputNetwork.stopManual(1, wave.m_20148_()); // another slot
        assertEquals(1, wave.phase);
        // The owning slot ends control: phase 2, max life cut to 20 and the client entry removed.
        OutputNetwork.stopManual(2, wave.m_20148_());
        assertEquals(2, wave.phase);
        assertEquals(20, wave.getMaxLife());
        assertTrue(OutputNetwork.clientManualAttacks.isEmpty());
        tick();
        assertEquals(2, wave.phase); // never taken over again
        // Running out of Ki also ends control with phase 2, but leaves max life at the 100 window
        // instead of 20.
        Wave second = release(player, "manual_wave2");
        tick();
        assertEquals(1, second.phase);
        stats(player).getResources().setCurrentEnergy(0);
        tick();
        assertEquals(2, second.phase);
        assertEquals(100, second.getMaxLife()); // its original window
        wave.m_146870_();
        second.m_146870_();
        PlayerManualControl.select(player, false);
    }

    @Test
    void soloChannelSlowsAndSteersItsOwner() {
        ServerPlayer player = Host.join("SoloChannel", 0);
        // Channeling the released wave marks it solo and sets the owner's movement speed attribute
        // to 0.02; it is back to 0.1 one tick after the wave ends.
        Wave wave = release(player, "solo_wave");
        tick();
        assertTrue(wave.solo);
        assertEquals(0.02, player.m_21051_(Attributes.f_22279_).getValue(), 1e-9);
        player.m_146922_(90f);
        player.m_6858_(true);
        // With yaw set to 90, the input (0.7, 0, 1) is steered to the values asserted below and
        // sprinting ends up off.
        Vec3 steered = SoloChannelMovement.input(player, new Vec3(0.7, 0, 1));
        assertEquals(1.0, steered.f_82479_, 1e-9);
        assertEquals(0.0, steered.f_82481_, 1e-9);
        assertFalse(player.isSprinting());
        wave.m_146870_();
        tick();
        assertEquals(0.1, player.m_21051_(Attributes.f_22279_).getValue(), 1e-9);
    }

    static Wave clientChannel(String name) { // the local player's firing solo wave, in the client level
        Minecraft minecraft = Minecraft.m_91087_();
        // Fresh client level and local player, so entities and state from earlier tests are not in
        // the client world.
        minecraft.f_91073_ = new ClientLevel();
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, name);
        Wave wave = new Wave(minecraft.f_91074_);
        wave.setKiType(AbstractKiProjectile.KiType.WAVE.ordinal());
        wave.setFiring(true);
        wave.solo = true;
        minecraft.f_91073_.m_7967_(wave);
        return wave;
    }

    @Test
    void clientSoloChannelSteersInput() {
        Host.up();
        Wave wave = clientChannel("SoloClient");
        Input input = new Input();
        input.f_108566_ = 1f;
        input.f_108570_ = input.f_108572_ = true;
        Options options = Minecraft.m_91087_().f_91066_;
        // The key is pressed only around the event and released in finally, so it does not stay
        // down for other tests.
        options.f_92085_.setDown(true);
        try {
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(Minecraft.m_91087_().f_91074_, input));
        } finally {
            options.f_92085_.setDown(false);
        }
        // Under the solo channel the handler moves the impulse from the first field to the second
        // and switches which flags are set.
        assertEquals(0f, input.f_108566_);
        assertEquals(1f, input.f_108567_);
        assertTrue(input.f_108568_ && !input.f_108570_ && !input.f_108572_);
        wave.m_146870_();
    }

    @Test
    void terrainAnchorDebugMeshOutlinesEachCasterOnce() {
        Host.up();
        // Both firing waves share one caster, the local player, so the debug mesh is drawn for it
        // once.
        Wave wave = clientChannel("AnchorDebug"), second = new Wave(Minecraft.m_91087_().f_91074_);
        second.setKiType(AbstractKiProjectile.KiType.WAVE.ordinal());
        second.setFiring(true);
        Minecraft.m_91087_().f_91073_.m_7967_(second);
        wave.m_19749_().m_6034_(10, 64, 0);
        Camera camera = new Camera();
        camera.setPosition(new Vec3(0, 64, 0));
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        // Line vertices already in the buffer are counted first, so only the new ones are
        // compared.
        int before = buffers.drawn(RenderType.m_110504_()).size();
        TerrainAnchorConfig.DEBUG.set(true);
        try {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), 1f, camera));
        } finally {
            TerrainAnchorConfig.DEBUG.set(false);
        }
        // Each segment is two vertices: (32 + 32 + 8) × 2 = 144.
        List<com.mojang.blaze3d.vertex.BufferBuilder.Vertex> lines = buffers.drawn(RenderType.m_110504_());
        assertEquals(144, lines.size() - before); // 32 top + 32 bottom segments + 8 struts, one outline
        var first = lines.get(before); // top ring at radius 5, relative to the camera
        // With the camera at x 0, the expected 15 is the 10 set on the caster above plus the ring
        // radius of 5.
        assertEquals(15f, first.x(), 1e-4);
        assertEquals(-0.1f, first.y(), 1e-4);
        wave.m_146870_();
        second.m_146870_();
    }

    /**
     * Chunk positions of each ticket whose value equals the wave's id and whose type prints as
     * betterki:wave.
     */
    static Set<ChunkPos> tickets(ServerLevel level, Wave wave) {
        return level.m_7726_().tickets().stream().filter(t -> wave.m_20148_().equals(t.value())
                && t.type().toString().equals("betterki:wave")).map(t -> t.pos()).collect(Collectors.toSet());
    }

    @Test
    void wavesTicketTheChunksAheadUntilTheyLeave() {
        ServerPlayer player = Host.join("WaveChunks", 0);
        ServerLevel level = player.m_284548_();
        Wave wave = release(player, "travel_wave");
        wave.setBeamLength(40);
        // Chunk (0, 2) starts unloaded so the check below shows the ticket loads it.
        level.unloadChunk(new ChunkPos(0, 2));
        tick();
        // A beam length of 40 reaches z 40, in chunk 40 >> 4 = 2, so the tickets cover the start
        // chunk and the tip chunk only.
        assertEquals(Set.of(new ChunkPos(0, 0), new ChunkPos(0, 2)), tickets(level, wave));
        assertTrue(level.m_46805_(new BlockPos(0, 0, 40)));
        // At 80 the tip moves to chunk 80 >> 4 = 5 and the ticket on chunk 2 is released.
        wave.setBeamLength(80);
        tick();
        assertEquals(Set.of(new ChunkPos(0, 0), new ChunkPos(0, 5)), tickets(level, wave));
        // Death releases every ticket at once, with no tick needed.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player));
        assertEquals(Set.of(), tickets(level, wave));
        tick();
        wave.m_146870_();
        assertEquals(Set.of(), tickets(level, wave));
    }

    /**
     * Posts Detonate with a mutable copy of the blocks; handlers drop protected positions from it,
     * and what is left is returned in order.
     */
    static List<BlockPos> detonate(AbstractKiProjectile source, BlockPos... blocks) {
        List<BlockPos> affected = new ArrayList<>(List.of(blocks));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(source.m_9236_(), new Explosion(source), affected));
        return affected;
    }

    @Test
    void terrainAnchorKeepsTheConeUnderAChannel() {
        ServerPlayer player = Host.join("AnchorOwner", 0);
        player.m_6034_(5000.5, 64, 5000.5);
        Wave wave = release(player, "anchor_wave");
        KiBlastEntity blast = new KiBlastEntity(player.m_284548_(), Host.join("AnchorEnemy", 0));
        BlockPos below = new BlockPos(5000, 63, 5000), aside = new BlockPos(5010, 63, 5000), deep = new BlockPos(5000, 57, 5000);
        // Against an enemy blast the cone protects below and (5001, 59, 5000), 1 and 5 blocks
        // down; aside, 10 blocks off, and deep, 7 down, stay in the list.
        assertEquals(List.of(aside, deep), detonate(blast, below, aside, new BlockPos(5001, 59, 5000), deep));
        // With OWN off, the channel's own wave gets no protection.
        TerrainAnchorConfig.OWN.set(false);
        try {
            assertEquals(List.of(below), detonate(wave, below));
        } finally {
            TerrainAnchorConfig.OWN.set(true);
        }
        // Once phase is 2, the cone no longer protects below even from the enemy blast.
        wave.phase = 2; // manual control ended
        assertEquals(List.of(below), detonate(blast, below));
        wave.m_146870_();
    }

    @Test
    void overchargeStateReachesViewersInRangeAndTheirVisuals() {
        ServerPlayer owner = Host.join("OverOwner", 0), near = Host.join("OverNear", 0), far = Host.join("OverFar", 0);
        // near is 50 blocks from owner and far 300, so only near is sent the overcharge state.
        owner.m_6034_(-3000, 64, -3000);
        near.m_6034_(-3000, 64, -2950);
        far.m_6034_(-3000, 64, -2700);
        Techniques techniques = stats(owner).getTechniques();
        techniques.getUnlockedTechniques().put("over_wave", ki("over_wave", WAVE));
        techniques.setChargingTechniqueId("over_wave");
        techniques.setTechniqueCharging(true);
        // At 200% the state carries flags 0x7F, all seven low bits set.
        techniques.setTechniqueChargePercent(200f);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91073_ = new ClientLevel();
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, "OverOwner");
        minecraft.f_91074_.setUUID(owner.m_20148_());
        output().clearDeliveries();
        tick();
        OverchargeEffects.State state = (OverchargeEffects.State) output().getDeliveries().stream()
                .filter(d -> d.player() == near && d.message() instanceof OverchargeEffects.State).findFirst().orElseThrow().message();
        assertEquals(owner.m_20148_(), state.owner());
        assertEquals(0x7F, state.flags());
        assertEquals(0, sent(far, "State"));
        // The camera is moved onto the owner for the client sound and burst rendering, then moved
        // back to the origin.
        minecraft.f_91063_.m_109153_().setPosition(owner.m_20182_());
        // 60 client ticks produce exactly one local sound.
        for (int i = 0; i < 60; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        assertEquals(1, minecraft.f_91073_.localSounds().size());
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), 0f, new Camera()));
        assertFalse(buffers.drawn(RenderType.m_110502_()).isEmpty()); // energy bursts
        minecraft.f_91063_.m_109153_().setPosition(Vec3.f_82478_);
        techniques.setTechniqueChargePercent(150f);
        output().clearDeliveries();
        tick();
        // Dropping to 150% sends a new state with flags 0 rather than leaving the old one
        // standing.
        assertTrue(output().getDeliveries().stream().anyMatch(d -> d.player() == near
                && d.message() instanceof OverchargeEffects.State s && s.owner().equals(owner.m_20148_()) && s.flags() == 0));
        // Clears the charge so the owner does not keep overcharging in later ticks.
        techniques.clearTechniqueCharge();
    }

    @Test
    void characterSwitchEndsAttacksAndTakesProfileState() {
        ServerPlayer player = Host.join("ProfileSwap", 0);
        Wave wave = release(player, "profile_wave");
        // Before a profile restore the player's running wave is ended.
        CharacterProfiles.beforeRestore(player);
        assertTrue(wave.m_213877_());
        // Values on the live player before the restore: output 150 and a stun deadline.
        player.getPersistentData().m_128405_("dmzbetterkiattacks_max_output", 150);
        player.getPersistentData().m_128356_("dmzbetterkiattacks_stun_until", 99L);
        CompoundTag snapshot = new CompoundTag(), forge = new CompoundTag();
        forge.m_128405_("dmzbetterkiattacks_max_output", 110);
        snapshot.m_128365_("ForgeData", forge);
        output().clearDeliveries();
        // The restore takes output 110 from the snapshot's ForgeData, drops the stun key and sends
        // State and ManualState; their product is 1 only if each went out exactly once.
        CharacterProfiles.restored(player, snapshot);
        assertEquals(110, PlayerOutput.selected(player));
        assertFalse(player.getPersistentData().m_128441_("dmzbetterkiattacks_stun_until"));
        assertEquals(1, sent(player, "State") * sent(player, "ManualState"));
    }
}
