// Stand-in for Minecraft's Registries: the registry keys this mod names.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class Registries {
    private static final ResourceLocation ROOT = new ResourceLocation("minecraft", "root");
    public static final ResourceKey<Registry<StructureType<?>>> f_256938_ =
            ResourceKey.create(ROOT, new ResourceLocation("minecraft", "worldgen/structure_type"));
    public static final ResourceKey<Registry<StructurePieceType>> f_256786_ =
            ResourceKey.create(ROOT, new ResourceLocation("minecraft", "worldgen/structure_piece"));

    private Registries() {
    }
}
