// Stand-in for Minecraft's StructurePieceSerializationContext: passed to piece saving and loading, holds nothing.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceSerializationContext {
}
