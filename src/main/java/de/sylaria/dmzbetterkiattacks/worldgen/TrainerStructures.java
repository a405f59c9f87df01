/*
 * Holds the deferred registers for the site's structure type and piece type, both under the id
 * trainer_site. register must be called with the mod event bus before SITE or PIECE are read.
 * TrainerSiteStructure and both TrainerSitePiece constructors call get() on them.
 */
package de.sylaria.dmzbetterkiattacks.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class TrainerStructures {
    public static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.f_256938_, "dmzbetterkiattacks");
    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.f_256786_, "dmzbetterkiattacks");

    public static final RegistryObject<StructureType<TrainerSiteStructure>> SITE =
            TYPES.register("trainer_site", () -> () -> TrainerSiteStructure.CODEC);
    public static final RegistryObject<StructurePieceType> PIECE =
            PIECES.register("trainer_site", () -> TrainerSitePiece::new);

    private TrainerStructures() {
    }

    /**
     * Besides the two registers, it registers the server config StructureProtectionConfig.SPEC
     * under its own file name.
     */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
        PIECES.register(bus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, StructureProtectionConfig.SPEC,
                "dmzbetterkiattacks-structures-server.toml");
    }
}
