// Stand-in for Minecraft's StructureStart: one generated structure and its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class StructureStart {
    private final Structure structure;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, List<StructurePiece> pieces) {
        this.structure = structure;
        this.pieces = List.copyOf(pieces);
    }

    public Structure getStructure() {
        return structure;
    }

    public List<StructurePiece> m_73602_() {
        return pieces;
    }

    // The host's placing of this start in one chunk: the start is recorded as reaching the chunk,
    // and each piece touching the chunk's column is built with its writes clipped to that column.
    public void placeInChunk(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
            RandomSource random, ChunkPos chunk) {
        int x = chunk.f_45578_ << 4;
        int z = chunk.f_45579_ << 4;
        BoundingBox column = new BoundingBox(x, level.m_141937_(), z, x + 15, level.m_151558_() - 1, z + 15);
        List<StructurePiece> touching = pieces.stream().filter(piece -> piece.box().intersects(column)).toList();
        if (touching.isEmpty()) return;
        manager.addStart(chunk, this);
        BoundingBox first = pieces.get(0).box();
        BlockPos pivot = new BlockPos((first.minX + first.maxX) / 2, first.minY, (first.minZ + first.maxZ) / 2);
        for (StructurePiece piece : touching) piece.m_213694_(level, manager, generator, random, column, chunk, pivot);
    }
}
