// Stand-in for Minecraft's ScatteredFeaturePiece: a single-piece structure of a given width, height and depth.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class ScatteredFeaturePiece extends StructurePiece {
    protected ScatteredFeaturePiece(StructurePieceType type, int x, int y, int z, int width, int height, int depth,
            Direction orientation) {
        super(type, box(x, y, z, width, height, depth, orientation), orientation);
    }

    protected ScatteredFeaturePiece(StructurePieceType type, CompoundTag tag) {
        super(type, tag);
    }

    // East and west facings swap the width and depth sides.
    private static BoundingBox box(int x, int y, int z, int width, int height, int depth, Direction orientation) {
        boolean alongZ = orientation == Direction.NORTH || orientation == Direction.SOUTH;
        int sizeX = alongZ ? width : depth;
        int sizeZ = alongZ ? depth : width;
        return new BoundingBox(x, y, z, x + sizeX - 1, y + height - 1, z + sizeZ - 1);
    }
}
