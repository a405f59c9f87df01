/*
 * Sets up the mod when Forge constructs it. It hooks structure and entity registration onto the
 * mod event bus, registers every server and client config, and initializes the four packet
 * channels. All of this runs once, from the constructor, during mod loading.
 */
package de.sylaria.dmzbetterkiattacks;

import de.sylaria.dmzbetterkiattacks.donation.DonationConfig;
import de.sylaria.dmzbetterkiattacks.donation.DonationNetwork;
import de.sylaria.dmzbetterkiattacks.omega.OmegaConfig;
import de.sylaria.dmzbetterkiattacks.omega.OmegaTrainerRegistry;
import de.sylaria.dmzbetterkiattacks.shatter.ShatterConfig;
import de.sylaria.dmzbetterkiattacks.shatter.ShatterNetwork;
import de.sylaria.dmzbetterkiattacks.terrain.TerrainAnchorConfig;
import de.sylaria.dmzbetterkiattacks.tribeam.LegacyNeoNetwork;
import de.sylaria.dmzbetterkiattacks.tribeam.NeoTriBeamConfig;
import de.sylaria.dmzbetterkiattacks.worldgen.TrainerStructures;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("dmzbetterkiattacks")
public final class BetterKiAttacks {

    public BetterKiAttacks() {
        // Structure registration is attached to the mod bus here, before any config is registered,
        // so the entries exist when Forge fires its registry events.
        TrainerStructures.register(FMLJavaModLoadingContext.get().getModEventBus());
        // No file name is passed, so Forge stores this spec under its default server-config name
        // for the mod id. The other specs get their own named files.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, KiConfig.SPEC);
        // Server-scoped expansion settings, including the charging-movement flags.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ExpansionConfig.SPEC,
                "dmzbetterkiattacks-expansion-server.toml");
        // Client-only effect preferences.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, EffectPreferences.SPEC,
                "dmzbetterkiattacks-client.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, TerrainAnchorConfig.SPEC,
                "dmzbetterkiattacks-terrain-server.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, OmegaConfig.SPEC,
                "dmzbetterkiattacks-omega-server.toml");
        // The trainer entity register goes onto the same mod bus as the structures.
        OmegaTrainerRegistry.ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, NeoTriBeamConfig.SPEC,
                "dmzbetterkiattacks-tribeam-server.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, DonationConfig.SPEC,
                "dmzbetterkiattacks-donation-server.toml");
        // Each network's init runs exactly once, from this constructor, next to the config of the
        // feature it serves.
        DonationNetwork.init();
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ShatterConfig.SPEC,
                "dmzbetterkiattacks-shatter-server.toml");
        ShatterNetwork.init();
        LegacyNeoNetwork.init();
        // The output channel is set up last. Its sync methods are used elsewhere, for example
        // after a profile restore.
        OutputNetwork.init();
    }
}
