/*
 * Covers the Omega technique's setup on the runner host: its registry entry and animation asset,
 * the trainer offering and its price sync, the grant command, and the mod-bus registration of
 * trainer attributes and renderer. The tests share the technique registry and the skills config,
 * so each one first puts in place what it needs, by registering the technique, clearing entries or
 * starting the host.
 */
package de.sylaria.dmzbetterkiattacks.omega;

import static org.junit.jupiter.api.Assertions.*;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.PredefinedTechniques;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;

import runner.Host;
import runner.HostRunner;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

class OmegaJobsTest {
    private static final String ID = OmegaAttack.ID;

    @Test
    void registeredTechniqueNamesTheClipShippedInTheAnimationAsset() throws Exception {
        // What OmegaTechniqueRegistryMixin runs after the host's PredefinedTechniques.init.
        OmegaTechnique.register();
        // OmegaTechnique.register adds the entry under OmegaAttack.ID as a GIANT_BALL
        // KiAttackData.
        KiAttackData omega = (KiAttackData) PredefinedTechniques.REGISTRY.get(ID);
        assertEquals(KiAttackData.KiType.GIANT_BALL, omega.getKiType());
        JsonObject asset;
        // Reads the bundled animation JSON as a classpath resource; the try-with-resources closes
        // the stream.
        try (var in = getClass().getResourceAsStream("/assets/dmzbetterkiattacks/animations/omega.animation.json")) {
            asset = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // The asset's clip names must be exactly the one Animation name the technique saves, so a
        // renamed or extra clip fails here.
        assertEquals(Set.of(omega.save().m_128461_("Animation")), asset.getAsJsonObject("animations").keySet());
    }

    @Test
    void offeringIsAddedOnceToTheBrolyTrainerAndFollowsThePrice() {
        // Clears Omega from both skill maps and leaves only kikoho on the Broly master's offering
        // list before the server start.
        Host.up();
        var skills = ConfigManager.getSkillsConfig();
        skills.getKiSkills().remove(ID);
        skills.getSkills().remove(ID);
        skills.getSkillOfferings().put(BrolyTrainer.MASTER, List.of("kikoho"));
        // The stand-in host is the modern generation: server start leaves it to the config-sync mixin.
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(HostRunner.server));
        // Server start alone does not add Omega here.
        assertEquals(List.of("kikoho"), skills.getSkillOfferings().get(BrolyTrainer.MASTER));
        // The first call adds the offering and reports a change; the second finds nothing to
        // change and returns false.
        assertTrue(OmegaTechnique.ensureOffering());
        assertFalse(OmegaTechnique.ensureOffering());
        // Omega is appended after the existing offering and appears once among the ki skills.
        assertEquals(List.of("kikoho", ID), skills.getSkillOfferings().get(BrolyTrainer.MASTER));
        assertEquals(1, skills.getKiSkills().stream().filter(ID::equals).count());
        int price = OmegaConfig.TRAINER_PRICE.get();
        // A new price makes ensureOffering report a change again without a second list entry; the
        // old price is put back in finally.
        try {
            OmegaConfig.TRAINER_PRICE.set(price + 1);
            assertTrue(OmegaTechnique.ensureOffering());
            assertEquals(List.of("kikoho", ID), skills.getSkillOfferings().get(BrolyTrainer.MASTER));
        } finally {
            OmegaConfig.TRAINER_PRICE.set(price);
        }
    }

    @Test
    void grantCommandUnlocksACopyOnceWithItsReplyAndNeedsPermission() {
        Host.up();
        // Joined with permission 2; the guest with permission 0 below is refused.
        ServerPlayer player = Host.join("OmegaGranted", 2);
        StatsData stats = StatsProvider.get(StatsCapability.INSTANCE, player).orElseThrow();
        // Without the registry entry, grant replies with the not-registered message and unlocks
        // nothing.
        PredefinedTechniques.REGISTRY.remove(ID);
        assertTrue(HostRunner.command(player, "/betterkiattacks omega grant").contains("Omega technique not registered"));
        assertTrue(stats.getTechniques().getUnlockedTechniques().isEmpty());
        OmegaTechnique.register();
        // Clears recorded network deliveries and notes the message count so only this grant's
        // effects are counted.
        NetworkHandler.deliveries().clear();
        int said = player.messages().size();
        // A null reply marks success: the player gets its own KiAttackData copy rather than the
        // registry instance, skill level 1, one chat line and two network deliveries.
        assertNull(HostRunner.command(player, "/betterkiattacks omega grant"));
        var unlocked = stats.getTechniques().getUnlockedTechniques();
        KiAttackData copy = (KiAttackData) unlocked.get(ID);
        assertNotSame(PredefinedTechniques.REGISTRY.get(ID), copy);
        assertEquals(KiAttackData.KiType.GIANT_BALL, copy.getKiType());
        assertEquals(1, stats.getSkills().getSkillLevel(ID));
        assertEquals(List.of("Omega Blaster unlocked."), player.messages().subList(said, player.messages().size()));
        assertEquals(2, NetworkHandler.deliveries().size());

        // A second grant keeps the same copy and sends no message or delivery.
        assertNull(HostRunner.command(player, "/betterkiattacks omega grant"));
        assertSame(copy, unlocked.get(ID));
        assertEquals(said + 1, player.messages().size());
        assertEquals(2, NetworkHandler.deliveries().size());

        ServerPlayer guest = Host.join("OmegaGuest", 0);
        // A non-null reply: the permission-0 guest is refused and nothing is unlocked for it.
        assertNotNull(HostRunner.command(guest, "/betterkiattacks omega grant"));
        assertFalse(StatsProvider.get(StatsCapability.INSTANCE, guest).orElseThrow()
                .getTechniques().getUnlockedTechniques().containsKey(ID));
    }

    @Test
    void trainersGetAttributesAndTheBrolyRendererOnTheModBus() {
        ServerPlayer player = Host.up();
        // Posting straight to the mod event bus runs the registration listeners.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        modBus.post(attributes);
        // Modern generation: the Tien trainer type does not exist.
        assertNull(OmegaTrainerRegistry.LEGACY_TIEN);
        // Broly is the only type given attributes; LEGACY_TIEN is null on this generation.
        assertEquals(new ArrayList<>(List.of(OmegaTrainerRegistry.BROLY.get())), new ArrayList<>(attributes.getAttributes().keySet()));

        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        // Builds the registered Broly renderer from its provider and checks that its model picks
        // the host's base Broly saga texture.
        @SuppressWarnings("unchecked")
        var renderer = (GeoEntityRenderer<BrolyTrainer>) ((EntityRendererProvider<BrolyTrainer>) renderers.getRenderers()
                .get(OmegaTrainerRegistry.BROLY.get())).create(new EntityRendererProvider.Context());
        BrolyTrainer broly = OmegaTrainerRegistry.BROLY.get().m_20615_(player.m_284548_());
        assertEquals("dragonminez:textures/entity/sagas/saga_broly_base.png", renderer.getGeoModel().getTextureResource(broly).toString());
    }
}
