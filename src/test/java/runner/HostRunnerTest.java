package runner;

import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.KiAttackData;
import de.sylaria.dmzbetterkiattacks.KiConfig;
import de.sylaria.dmzbetterkiattacks.OutputNetwork;
import de.sylaria.dmzbetterkiattacks.donation.DonationNetwork;
import de.sylaria.dmzbetterkiattacks.donation.DonationTechnique;
import de.sylaria.dmzbetterkiattacks.mixin.AuditPlugin;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;
import de.sylaria.dmzbetterkiattacks.shatter.ShatterNetwork;
import de.sylaria.dmzbetterkiattacks.tribeam.LegacyNeoNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class HostRunnerTest {
    @Test
    void startRegistersNineConfigFilesWrittenWithDefaultsAndReadBack() throws Exception {
        Host.up();
        Set<String> names = ModLoadingContext.get().getConfigs().stream().map(ModConfig::getFileName).collect(Collectors.toSet());
        assertEquals(Set.of("dmzbetterkiattacks-server.toml", "dmzbetterkiattacks-expansion-server.toml",
                "dmzbetterkiattacks-client.toml", "dmzbetterkiattacks-terrain-server.toml", "dmzbetterkiattacks-omega-server.toml",
                "dmzbetterkiattacks-tribeam-server.toml", "dmzbetterkiattacks-donation-server.toml",
                "dmzbetterkiattacks-shatter-server.toml", "dmzbetterkiattacks-structures-server.toml"), names);
        Path dir = Host.RUN.resolve("config");
        for (String name : names) assertTrue(Files.size(dir.resolve(name)) > 0, name);
        Path file = dir.resolve("dmzbetterkiattacks-server.toml");
        String text = Files.readString(file);
        assertTrue(text.contains("maxChargePercent = 200"), text);
        Files.writeString(file, text.replace("maxChargePercent = 200", "maxChargePercent = 150"));
        ModConfig ki = ModLoadingContext.get().getConfigs().stream().filter(c -> c.getSpec() == KiConfig.SPEC).findFirst().orElseThrow();
        ki.load(dir);
        assertEquals(150, KiConfig.MAX.get());
        KiConfig.MAX.set(200);
        KiConfig.MAX.save();
    }

    @Test
    void eachChannelCarriesAMessageThroughEncodeDecodeAndHandler() {
        ServerPlayer player = Host.up();
        assertEquals(Set.of("dmzbetterkiattacks:donation", "dmzbetterkiattacks:shatter", "dmzbetterkiattacks:legacy_neo",
                "dmzbetterkiattacks:output"), NetworkRegistry.getChannels().keySet());
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = new ClientLevel();
        minecraft.f_91073_ = level;
        minecraft.f_91074_ = new LocalPlayer(level, player.name());
        SimpleChannel.clientSender = player;

        OutputNetwork.choose(150);
        assertEquals(150, OutputNetwork.clientSelected);

        class DonationBall extends KiAttackData implements DonationTechnique {
            boolean donation;
            public boolean betterki$donation() { return donation; }
            public void betterki$donation(boolean value) { donation = value; }
        }
        DonationBall ball = new DonationBall();
        ball.setId("ball");
        StatsData stats = StatsProvider.get(StatsCapability.INSTANCE, player).orElseThrow();
        stats.getTechniques().getUnlockedTechniques().put("ball", ball);
        stats.getTechniques().setSelectedTechniqueId("ball");
        NetworkHandler.deliveries().clear();
        DonationNetwork.select(true);
        assertTrue(ball.donation);
        assertInstanceOf(ProgressionSyncS2C.class, NetworkHandler.deliveries().get(0).message());

        ShatterNetwork.send(player, new ShatterNetwork.State(new Vec3(1, 2, 3), 5, 8, 42L));
        assertEquals(1, level.localSounds().size());

        LegacyNeoNetwork.hud(player, 40, 2);
        GuiGraphics gui = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
        assertTrue(gui.texts().stream().anyMatch(t -> t.text().equals("Follow-ups left: 2")), gui.texts().toString());
    }

    @Test
    void auditDecidesFromTheHostClassFiles() {
        Host.up();
        assertTrue(DmzGeneration.modern() && DmzGeneration.manualSupported() && DmzGeneration.shieldsSupported() && DmzGeneration.ballsSupported());
        AuditPlugin audit = new AuditPlugin();
        String mixin = "de.sylaria.dmzbetterkiattacks.mixin.";
        String teleport = "com.dragonminez.common.network.C2S.InstantTransmissionTapC2S";
        assertTrue(audit.shouldApplyMixin(teleport, mixin + "TeleportStunMixin"));
        assertFalse(audit.shouldApplyMixin(teleport, mixin + "LegacyTeleportStunMixin"));
        String clash = "com.dragonminez.common.combat.clash.BeamClashManager";
        assertTrue(audit.shouldApplyMixin(clash, mixin + "ModernClashInputMixin"));
        assertFalse(audit.shouldApplyMixin(clash, mixin + "LegacyClashInputMixin"));
        assertTrue(audit.shouldApplyMixin("com.dragonminez.common.stats.techniques.KiAttackData", mixin + "OmegaBalanceMixin"));
        assertFalse(audit.shouldApplyMixin("com.dragonminez.server.events.players.TickHandler", mixin + "ChargeMixin"));
    }
}
