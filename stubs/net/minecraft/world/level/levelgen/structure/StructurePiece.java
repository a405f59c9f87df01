// Stand-in for Minecraft's StructurePiece: a box with a facing that maps piece-local positions to the world and places blocks there.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Block states are placed here without the piece's mirror and rotation, which Minecraft applies
 * before placing.
 */
public abstract class StructurePiece {
    private static final Direction[] HORIZONTAL = { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };

    private final StructurePieceType type;
    private final BoundingBox box;
    private final Direction orientation;

    protected StructurePiece(StructurePieceType type, BoundingBox box, Direction orientation) {
        this.type = type;
        this.box = box;
        this.orientation = orientation;
    }

    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, new BoundingBox(tag.m_128451_("MinX"), tag.m_128451_("MinY"), tag.m_128451_("MinZ"),
                tag.m_128451_("MaxX"), tag.m_128451_("MaxY"), tag.m_128451_("MaxZ")),
                Direction.valueOf(tag.m_128461_("O")));
    }

    /**
     * The box is saved here as six named ints and the facing by name; Minecraft saves an int array
     * and a numeric facing.
     */
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128405_("MinX", box.minX);
        tag.m_128405_("MinY", box.minY);
        tag.m_128405_("MinZ", box.minZ);
        tag.m_128405_("MaxX", box.maxX);
        tag.m_128405_("MaxY", box.maxY);
        tag.m_128405_("MaxZ", box.maxZ);
        tag.m_128359_("O", orientation.name());
    }

    public abstract void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos pivot);

    protected static Direction m_226760_(RandomSource random) {
        return HORIZONTAL[Math.floorMod(random.m_188505_(), HORIZONTAL.length)];
    }

    BoundingBox box() {
        return box;
    }

    public Direction m_73549_() {
        return orientation;
    }

    // Piece-local x runs along the box's west-east side for north/south facings and along the
    // north-south side for east/west facings; north and west facings count from the far edge.
    protected BlockPos.MutableBlockPos m_163582_(int x, int y, int z) {
        int worldX;
        int worldZ;
        if (orientation == Direction.NORTH) {
            worldX = box.minX + x;
            worldZ = box.maxZ - z;
        } else if (orientation == Direction.SOUTH) {
            worldX = box.minX + x;
            worldZ = box.minZ + z;
        } else if (orientation == Direction.WEST) {
            worldX = box.maxX - z;
            worldZ = box.minZ + x;
        } else {
            worldX = box.minX + z;
            worldZ = box.minZ + x;
        }
        return new BlockPos.MutableBlockPos(worldX, box.minY + y, worldZ);
    }

    protected void m_73434_(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox chunkBox) {
        BlockPos pos = m_163582_(x, y, z);
        if (chunkBox.m_71051_(pos)) level.setBlock(pos, state, 2);
    }

    // Fills from the given position downwards while the block there is air or holds fluid.
    protected void m_73528_(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox chunkBox) {
        BlockPos.MutableBlockPos pos = m_163582_(x, y, z);
        if (!chunkBox.m_71051_(pos)) return;
        while (pos.m_123342_() > level.m_141937_() + 1) {
            BlockState current = level.m_8055_(pos);
            // Only air or fluid-holding states are filled over here; Minecraft also replaces some
            // plant blocks.
            if (!current.m_60795_() && current.m_60819_().m_76178_()) return;
            level.setBlock(pos, state, 2);
            pos.m_122173_(Direction.DOWN);
        }
    }
}
