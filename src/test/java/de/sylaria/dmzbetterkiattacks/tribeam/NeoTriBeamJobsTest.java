/*
 * Runs the Neo tri-beam against a test host: the impact damages entities inside a triangle along
 * the beam and queues one terrain carve, and the carve queue clears prism cells under a per-tick
 * block budget. The legacy part registers the technique, adds it to the shop and opens a follow-up
 * window that client presses and server ticks drive over the legacy_neo channel. Shared config
 * values, registries and skill maps are restored in finally blocks, and legacy() flips
 * DmzGeneration's modern flag by reflection to reach the legacy code.
 */
package de.sylaria.dmzbetterkiattacks.tribeam;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.SkillsConfig;
import com.dragonminez.common.config.TechniqueConfig;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.PredefinedTechniques;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;
import de.sylaria.dmzbetterkiattacks.omega.OmegaTerrainAccess;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import runner.Host;
import runner.HostRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class NeoTriBeamJobsTest {
    /** A blast with the terrain hooks OmegaTerrainAccessMixin adds to the host's projectiles. */
    static final class Blast extends KiBlastEntity implements OmegaTerrainAccess {
        /**
         * Marks the blast as firing with ki damage 10, the value the damage assertions below
         * scale.
         */
        Blast(Level level, LivingEntity owner, String technique, float size) {
            super(level, owner);
            setTechniqueId(technique);
            setSize(size);
            setKiDamage(10);
            setFiring(true);
        }
        /**
         * Twice the scale, so a size-2 blast reports 4.
         */
        public float betterki$nativeDestructionRadius(float scale) { return scale * 2; }
        /**
         * True only when the block fails the m_60795_ check and setBlock replaces it with the
         * default state of Blocks.f_50016_ using flags 3, which notify neighbours and clients.
         */
        public boolean betterki$omegaDestroy(BlockPos pos) {
            return !m_9236_().m_8055_(pos).m_60795_() && m_9236_().setBlock(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /**
     * Passes a null entity type, places the entity and adds it to the level so the impact's area
     * search can find it.
     */
    static LivingEntity living(ServerLevel level, double x, double y, double z) {
        LivingEntity entity = new LivingEntity(null, level);
        entity.m_6034_(x, y, z);
        level.m_7967_(entity);
        return entity;
    }

    /**
     * A new level per test keeps entities and blocks from earlier tests out of the impact and
     * carve checks.
     */
    static ServerLevel freshLevel() { Host.up(); return new ServerLevel(new MinecraftServer(), Level.f_46428_); }

    @Test
    void impactHitsOnlyTheTriangleOnceAndQueuesOneCarveThatUnloadDrops() {
        ServerLevel level = freshLevel();
        double old = NeoTriBeamConfig.DAMAGE.get();
        // Shared config: the old multiplier is restored in finally so other tests see their usual
        // damage.
        NeoTriBeamConfig.DAMAGE.set(1.5);
        try {
            Blast blast = new Blast(level, living(level, 0.5, 64, 0.5), "neo_kikoho", 2);
            blast.m_6034_(0.5, 64, 0.5);
            // Motion along +z sets the beam axis that the target entities are placed along.
            blast.m_20334_(0, 0, 1);
            level.m_7967_(blast);
            LivingEntity direct = living(level, 0.5, 64, 6);
            LivingEntity inside = living(level, 1.0, 64.5, 6);
            // Ten health is less than the damage dealt, so the hit kills this entity and leaves
            // its vertical motion at 0.
            inside.m_21153_(10);
            // 1.63 from the axis (inside a circle of radius 2) but beside the apex of the triangle
            LivingEntity beside = living(level, 1.7, 65.2, 6);
            LivingEntity beyond = living(level, 0.5, 64, 7.5);
            // Baseline count, since carves left by other tests may still be queued.
            int pending = TriBeamCarves.pending();
            assertTrue(NeoTriBeamImpact.handles(blast));
            assertFalse(LegacyNeoTriBeam.handles(blast), "legacy hooks stay off on the modern host");
            // Two hits, first on the block just under the target and then on its own block; each
            // entity must be damaged once and only one carve queued.
            NeoTriBeamImpact.hit(blast, BlockPos.m_274446_(direct.m_20182_().m_82520_(0, -0.01, 0)), direct);
            NeoTriBeamImpact.hit(blast, BlockPos.m_274446_(direct.m_20182_()), direct);

            // 20 health minus ki damage 10 times the 1.5 multiplier gives 5.
            assertEquals(5, direct.m_21223_(), 1e-4);
            // The hit also sets a downward motion of -1.2 and the f_19812_ flag on the target.
            assertEquals(-1.2, direct.m_20184_().f_82480_, 1e-9);
            assertTrue(direct.f_19812_);
            assertFalse(inside.m_6084_());
            assertEquals(0, inside.m_20184_().f_82480_);
            assertEquals(20, beside.m_21223_());
            assertEquals(20, beyond.m_21223_());
            assertTrue(blast.m_213877_());
            assertEquals(List.of(SoundEvents.f_11913_), level.sounds());
            assertEquals(pending + 1, TriBeamCarves.pending());
            // Unloading the level drops the carve queued for it.
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
            assertEquals(pending, TriBeamCarves.pending());
        } finally {
            NeoTriBeamConfig.DAMAGE.set(old);
        }
    }

    @Test
    void blockHitWithoutMotionFollowsTheOwnersLookAndKikohoKeepsNativeDamage() {
        ServerLevel level = freshLevel();
        double old = NeoTriBeamConfig.DAMAGE.get();
        NeoTriBeamConfig.DAMAGE.set(2.0);
        try {
            LivingEntity owner = living(level, 0.5, 64, 0.5);
            // The blast has no motion, so the hit takes its direction from the owner's look,
            // turned by -90 here toward the entity at x 10.
            owner.m_146922_(-90);
            // Plain kikoho keeps its native damage: ahead loses exactly the 10 ki damage and gets
            // no motion, despite the 2.0 multiplier.
            Blast blast = new Blast(level, owner, "kikoho", 1);
            level.m_7967_(blast);
            LivingEntity ahead = living(level, 10, 64, 0.5);
            // Sits beside the owner, off the beam's line, so it must stay untouched.
            LivingEntity alongZ = living(level, 0.5, 64, 0);
            NeoTriBeamImpact.hit(blast, new BlockPos(10, 64, 0), null);
            assertEquals(10, ahead.m_21223_(), 1e-4);
            assertEquals(Vec3.f_82478_, ahead.m_20184_());
            assertEquals(20, alongZ.m_21223_());
        } finally {
            NeoTriBeamConfig.DAMAGE.set(old);
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
    }

    @Test
    void carveRemovesThePrismCellsWithinTheTickBudgetAndStopClearsTheQueue() {
        ServerLevel level = freshLevel();
        TechniqueConfig.TechniqueTypeConfig wave = ConfigManager.getTechniqueConfig().getKiTypeConfig(KiAttackData.KiType.WAVE);
        double multiplier = wave.getDestructionMultiplier(), limit = wave.getMaxDestructionRadius();
        int budget = NeoTriBeamConfig.BLOCKS_PER_TICK.get();
        try {
            wave.setDestructionMultiplier(1);
            wave.setMaxDestructionRadius(2);
            LivingEntity owner = living(level, 11, 64, 5.5);
            Blast blast = new Blast(level, owner, "neo_kikoho", 2);
            blast.m_20334_(1, 0, 0);
            TriBeamVolume volume = TriBeamCarves.volume(blast, new Vec3(12, 64.5, 5.5));
            // radius min(size 2, native 4); length 2 x min(size 2 x 4 x 1, modern cap 2) x 1.5 Neo diameters
            assertEquals(2, volume.radius());
            assertEquals(6, volume.length());

            TriBeamCarves.enqueue(blast, volume);
            EventBus bus = new EventBus();
            // A separate bus with only TriBeamCarves registered, so the stop event reaches just
            // its handler.
            bus.register(TriBeamCarves.class);
            // Stopping the server empties the queue filled just above.
            bus.post(new ServerStoppedEvent(HostRunner.server));
            assertEquals(0, TriBeamCarves.pending());

            List<BlockPos> prism = new ArrayList<>(), kept = new ArrayList<>();
            // Fills a 14 by 10 by 9 box; cells whose centres are in the volume and have x below 16
            // must be carved, and all others must stay.
            for (int x = 8; x < 22; x++) for (int y = 60; y < 70; y++) for (int z = 1; z < 10; z++) {
                BlockPos pos = new BlockPos(x, y, z);
                level.setBlock(pos, Blocks.f_50069_.m_49966_(), 3);
                (volume.contains(Vec3.m_82512_(pos)) && x < 16 ? prism : kept).add(pos);
            }
            // Chunk (1, 0) spans x 16 to 31, so volume cells there sit in an unloaded chunk and
            // must remain.
            level.unloadChunk(new ChunkPos(1, 0));
            // More than 16 prism cells means one tick cannot finish, and kept cells inside the
            // volume prove the unloaded case is exercised.
            assertTrue(prism.size() > 16 && kept.stream().anyMatch(p -> volume.contains(Vec3.m_82512_(p))));
            NeoTriBeamConfig.BLOCKS_PER_TICK.set(16);
            TriBeamCarves.enqueue(blast, volume);
            HostRunner.tick();
            // The first tick clears exactly the 16-block budget.
            assertEquals(16, prism.stream().filter(p -> level.m_8055_(p).m_60795_()).count());
            // Extra ticks, capped at 10, let the rest of the carve finish.
            for (int i = 0; i < 10 && TriBeamCarves.pending() > 0; i++) HostRunner.tick();
            assertEquals(0, TriBeamCarves.pending());
            assertTrue(prism.stream().allMatch(p -> level.m_8055_(p).m_60795_()));
            // No kept cell is cleared, including the volume cells in the unloaded chunk.
            assertTrue(kept.stream().noneMatch(p -> level.m_8055_(p).m_60795_()));
        } finally {
            wave.setDestructionMultiplier(multiplier);
            wave.setMaxDestructionRadius(limit);
            NeoTriBeamConfig.BLOCKS_PER_TICK.set(budget);
        }
    }

    // ---- legacy generation: the stand-in host is modern, so the generation answer is switched here

    static void legacy(boolean on) throws Exception {
        // Writes the inverse of on into the private static modern field, so legacy(true) makes the
        // legacy checks pass and legacy(false) restores the modern answer.
        Field field = DmzGeneration.class.getDeclaredField("modern");
        field.setAccessible(true);
        field.set(null, !on);
    }

    static SimpleChannel channel() { return NetworkRegistry.getChannels().get("dmzbetterkiattacks:legacy_neo"); }

    static List<String> sent(NetworkDirection direction) {
        // Turns each recorded message of one direction into its toString form, in send order.
        return channel().getDeliveries().stream().filter(d -> d.direction() == direction).map(d -> d.message().toString()).toList();
    }

    static void clientTick(boolean attackDown) {
        // Sets the f_92095_ key state, then posts an END client tick for the client handler to
        // read it.
        Minecraft.m_91087_().f_91066_.f_92095_.setDown(attackDown);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    static List<KiBlastEntity> followUps(ServerPlayer player) {
        // Blasts within 3 blocks of the player's box that carry the BetterKiNeoFollowUp flag, the
        // mark of a follow-up shot.
        return player.m_9236_().m_45976_(KiBlastEntity.class, player.m_20191_().m_82400_(3)).stream()
                .filter(b -> b.getPersistentData().m_128471_("BetterKiNeoFollowUp")).toList();
    }

    @Test
    void legacyRegistrationAndShopAddOnlyWhatIsMissingAndNeoChargesLonger() throws Exception {
        Host.up();
        SkillsConfig skills = ConfigManager.getSkillsConfig();
        // Copies of the skill lists, maps and registry, put back in finally since this test edits
        // the shared originals.
        List<String> kiSkills = List.copyOf(skills.getKiSkills());
        Map<String, SkillsConfig.SkillCosts> costs = new HashMap<>(skills.getSkills());
        Map<String, List<String>> offerings = new HashMap<>(skills.getSkillOfferings());
        Map<String, KiAttackData> registry = new HashMap<>(PredefinedTechniques.REGISTRY);
        try {
            // Starts with neo_kikoho absent and a custom kikoho entry, cost and tien offering, to
            // check which of them the legacy code adds or leaves.
            PredefinedTechniques.REGISTRY.remove("neo_kikoho");
            KiAttackData own = new KiAttackData();
            PredefinedTechniques.REGISTRY.put("kikoho", own);
            SkillsConfig.SkillCosts kikohoCost = new SkillsConfig.SkillCosts(List.of(1), List.of("ALL"));
            skills.getSkills().put("kikoho", kikohoCost);
            skills.getSkillOfferings().put("tien", List.of("solar_flare"));
            // On the modern host both calls add nothing.
            LegacyNeoTriBeam.register();
            LegacyNeoTriBeam.ensureOffering();
            assertFalse(PredefinedTechniques.REGISTRY.containsKey("neo_kikoho"));
            assertEquals(List.of("solar_flare"), skills.getSkillOfferings().get("tien"));

            legacy(true);
            // Registering twice keeps the first neo_kikoho instance and does not replace the
            // custom kikoho.
            LegacyNeoTriBeam.register();
            KiAttackData neo = PredefinedTechniques.REGISTRY.get("neo_kikoho");
            LegacyNeoTriBeam.register();
            assertSame(own, PredefinedTechniques.REGISTRY.get("kikoho"));
            assertSame(neo, PredefinedTechniques.REGISTRY.get("neo_kikoho"));
            assertEquals(KiAttackData.KiType.MEDIUM_BALL, neo.getKiType());
            assertEquals(2.5f, neo.getConfiguredDamageMultiplier());
            // Run twice, the offering gets neo_kikoho and kikoho appended once each after
            // solar_flare, and the ki skills hold one of each.
            LegacyNeoTriBeam.ensureOffering();
            LegacyNeoTriBeam.ensureOffering();
            assertEquals(List.of("solar_flare", "neo_kikoho", "kikoho"), skills.getSkillOfferings().get("tien"));
            assertEquals(1, skills.getKiSkills().stream().filter("neo_kikoho"::equals).count());
            assertEquals(1, skills.getKiSkills().stream().filter("kikoho"::equals).count());
            assertNotNull(skills.getSkills().get("neo_kikoho"));
            assertSame(kikohoCost, skills.getSkills().get("kikoho"));

            KiBlastEntity charging = new KiBlastEntity(new Level(), null);
            charging.setTechniqueId("neo_kikoho");
            LegacyNeoTriBeam.prepare(charging);
            // neo_kikoho gets cast time 40; the same blast prepared as kikoho gets 1 and render
            // type 14.
            assertEquals(40, charging.getCastTime());
            charging.setTechniqueId("kikoho");
            LegacyNeoTriBeam.prepare(charging);
            assertEquals(1, charging.getCastTime());
            assertEquals(14, charging.getKiRenderType());
        } finally {
            legacy(false);
            skills.getKiSkills().clear(); skills.getKiSkills().addAll(kiSkills);
            skills.getSkills().clear(); skills.getSkills().putAll(costs);
            skills.getSkillOfferings().clear(); skills.getSkillOfferings().putAll(offerings);
            PredefinedTechniques.REGISTRY.clear(); PredefinedTechniques.REGISTRY.putAll(registry);
        }
    }

    @Test
    void legacyFollowUpPressFiresASnapshotAndTheCapClosesTheWindow() throws Exception {
        // x 7000 keeps this player's follow-up search away from entities of other tests.
        ServerPlayer player = Host.join("NeoTien", 0);
        player.m_6034_(7000, 64, 0);
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel clientLevel = new ClientLevel();
        minecraft.f_91073_ = clientLevel;
        minecraft.f_91074_ = new LocalPlayer(clientLevel, player.name());
        minecraft.f_91080_ = null;
        // Messages the client sends are delivered to the server as coming from this player.
        SimpleChannel.clientSender = player;
        int cap = NeoTriBeamConfig.FOLLOW_UPS.get();
        // A cap of one follow-up, so the follow-up shot itself closes the window.
        NeoTriBeamConfig.FOLLOW_UPS.set(1);
        clientTick(false);
        // Release the key first, then clear deliveries, so later counts only see this test's
        // traffic.
        channel().clearDeliveries();
        try {
            legacy(true);
            KiBlastEntity cast = new KiBlastEntity(player.m_9236_(), player);
            cast.setTechniqueId("neo_kikoho");
            cast.setSize(0.9f);
            cast.setKiDamage(7);
            LegacyNeoTriBeam.fired(cast, 30);
            // Firing grows the cast from 0.9 to 4.32, a factor of 4.8.
            assertEquals(4.32f, cast.getSize(), 1e-5);
            List<String> toClient = sent(NetworkDirection.PLAY_TO_CLIENT);
            // The server sends a 60-tick window, then a HUD message with 1 follow-up remaining.
            assertTrue(toClient.get(0).startsWith("Window[") && toClient.get(0).endsWith("ticks=60]"), toClient.toString());
            assertEquals("Hud[ticks=60, remaining=1]", toClient.get(1));

            clientTick(true);
            // The client sends the press even this early.
            assertEquals(1, sent(NetworkDirection.PLAY_TO_SERVER).size());
            assertTrue(followUps(player).isEmpty(), "a press before 8 ticks is ignored");
            for (int i = 0; i < 8; i++) HostRunner.tick();
            // Release and press again to make a second press once 8 ticks have run.
            clientTick(false);
            clientTick(true);
            assertEquals(2, sent(NetworkDirection.PLAY_TO_SERVER).size());
            List<KiBlastEntity> shots = followUps(player);
            assertEquals(1, shots.size());
            KiBlastEntity shot = shots.get(0);
            // The shot uses size 0.9, not the grown 4.32, along with ki damage 7.
            assertEquals(0.9f, shot.getSize(), 1e-6);
            assertEquals(7, shot.getKiDamage());
            assertTrue(shot.isFiring());
            // The follow-up leaves the player at 18 health.
            assertEquals(18, player.m_21223_(), 1e-4);

            LegacyNeoTriBeam.fired(shot, 30);
            // Firing the shot uses up the cap of 1, so the server closes the window with a zero
            // token and 0 ticks.
            assertEquals("Window[token=" + new UUID(0, 0) + ", ticks=0]", sent(NetworkDirection.PLAY_TO_CLIENT).get(2));
            clientTick(false);
            clientTick(true);
            assertEquals(2, sent(NetworkDirection.PLAY_TO_SERVER).size(), "a closed window sends no press");
            // Removes the shot so later follow-up searches do not find it.
            shot.m_146870_();
        } finally {
            legacy(false);
            NeoTriBeamConfig.FOLLOW_UPS.set(cap);
            clientTick(false);
        }
    }

    @Test
    void legacyWindowIgnoresStaleTokensExpiresOnTheServerTickAndLowHealthOpensNone() throws Exception {
        ServerPlayer player = Host.join("NeoChiaotzu", 0);
        channel().clearDeliveries();
        try {
            legacy(true);
            KiBlastEntity cast = new KiBlastEntity(player.m_9236_(), player);
            cast.setTechniqueId("neo_kikoho");
            LegacyNeoTriBeam.fired(cast, 30);
            for (int i = 0; i < 10; i++) HostRunner.tick();
            // After 10 ticks, past the 8-tick wait, a request with a random token is ignored: no
            // shot and no new message.
            LegacyNeoTriBeam.request(player, UUID.randomUUID());
            assertEquals(2, channel().getDeliveries().size());
            assertTrue(followUps(player).isEmpty());
            // Through tick 60 the window stays open and nothing is sent; the 61st tick sends the
            // close.
            for (int i = 0; i < 50; i++) HostRunner.tick();
            assertEquals(2, channel().getDeliveries().size());
            HostRunner.tick();
            assertEquals("Window[token=" + new UUID(0, 0) + ", ticks=0]", sent(NetworkDirection.PLAY_TO_CLIENT).get(2));

            // At 3.9 health firing sends one message instead of the window and HUD pair, and the
            // cast still reaches size 4.8.
            player.m_21153_(3.9f);
            KiBlastEntity weak = new KiBlastEntity(player.m_9236_(), player);
            weak.setTechniqueId("neo_kikoho");
            LegacyNeoTriBeam.fired(weak, 30);
            assertEquals(3, channel().getDeliveries().size());
            assertEquals(4.8f, weak.getSize(), 1e-5);
        } finally {
            legacy(false);
        }
    }
}
