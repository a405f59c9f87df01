/*
 * Starts the runner through Host.up() in each test, then checks what the mod registered with it:
 * the exact set of config file names, and the default written to the main server config and its
 * reload after an edit on disk. It also checks the network channel names and which mixins the
 * audit plugin accepts for given host classes. The config test rewrites a file under Host.RUN and
 * then writes the default back, so later use of that directory finds it unchanged.
 */
package runner;

import de.sylaria.dmzbetterkiattacks.KiConfig;
import de.sylaria.dmzbetterkiattacks.mixin.AuditPlugin;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkRegistry;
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
        // Set equality, so an extra config file fails the test as surely as a missing one.
        assertEquals(Set.of("dmzbetterkiattacks-server.toml", "dmzbetterkiattacks-expansion-server.toml",
                "dmzbetterkiattacks-client.toml", "dmzbetterkiattacks-terrain-server.toml", "dmzbetterkiattacks-omega-server.toml",
                "dmzbetterkiattacks-tribeam-server.toml", "dmzbetterkiattacks-donation-server.toml",
                "dmzbetterkiattacks-shatter-server.toml", "dmzbetterkiattacks-structures-server.toml"), names);
        Path dir = Host.RUN.resolve("config");
        Path file = dir.resolve("dmzbetterkiattacks-server.toml");
        String text = Files.readString(file);
        // The file text is the failure message, showing what was actually written.
        assertTrue(text.contains("maxChargePercent = 200"), text);
        Files.writeString(file, text.replace("maxChargePercent = 200", "maxChargePercent = 150"));
        // The config is found by its spec identity rather than by file name.
        ModConfig ki = ModLoadingContext.get().getConfigs().stream().filter(c -> c.getSpec() == KiConfig.SPEC).findFirst().orElseThrow();
        // Reloading from the directory is what makes the edited 150 visible through KiConfig.MAX.
        ki.load(dir);
        assertEquals(150, KiConfig.MAX.get());
        // Puts 200 back and saves it to disk so the file holds the default again.
        KiConfig.MAX.set(200);
        KiConfig.MAX.save();
    }

    @Test
    void fourChannelsAreRegistered() {
        Host.up();
        assertEquals(Set.of("dmzbetterkiattacks:donation", "dmzbetterkiattacks:shatter", "dmzbetterkiattacks:legacy_neo",
                "dmzbetterkiattacks:output"), NetworkRegistry.getChannels().keySet());
    }

    @Test
    void auditDecidesFromTheHostClassFiles() {
        Host.up();
        // The mixin choices below are checked only once this confirms the modern generation with
        // all three feature checks true.
        assertTrue(DmzGeneration.modern() && DmzGeneration.manualSupported() && DmzGeneration.shieldsSupported() && DmzGeneration.ballsSupported());
        AuditPlugin audit = new AuditPlugin();
        String mixin = "de.sylaria.dmzbetterkiattacks.mixin.";
        String teleport = "com.dragonminez.common.network.C2S.InstantTransmissionTapC2S";
        // For each target class, the modern mixin is applied and its legacy counterpart is
        // rejected.
        assertTrue(audit.shouldApplyMixin(teleport, mixin + "TeleportStunMixin"));
        assertFalse(audit.shouldApplyMixin(teleport, mixin + "LegacyTeleportStunMixin"));
        String clash = "com.dragonminez.common.combat.clash.BeamClashManager";
        assertTrue(audit.shouldApplyMixin(clash, mixin + "ModernClashInputMixin"));
        assertFalse(audit.shouldApplyMixin(clash, mixin + "LegacyClashInputMixin"));
        assertTrue(audit.shouldApplyMixin("com.dragonminez.common.stats.techniques.KiAttackData", mixin + "OmegaBalanceMixin"));
        assertFalse(audit.shouldApplyMixin("com.dragonminez.server.events.players.TickHandler", mixin + "ChargeMixin"));
    }
}
