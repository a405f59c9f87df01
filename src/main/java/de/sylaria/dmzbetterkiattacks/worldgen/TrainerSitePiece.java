/*
 * Builds one 17 by 11 by 17 trainer site, either a dojo or a camp chosen by a flag. It keeps a map
 * from packed positions to the blocks it placed, so that originalBlock can tell whether a block in
 * the world still matches the generated layout. layout sends every placement through block(),
 * which either writes to the world or, while a thread-local capture map is set, only records the
 * intended block. The same replay rebuilds the map for pieces loaded without saved blocks. The map
 * and the spawned flag are written to and read from the piece tag, and generation spawns the
 * trainer when its spot lies in the current box.
 */
package de.sylaria.dmzbetterkiattacks.worldgen;

import de.sylaria.dmzbetterkiattacks.omega.OmegaTrainerRegistry;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.ScatteredFeaturePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.registries.ForgeRegistries;

public final class TrainerSitePiece extends ScatteredFeaturePiece {
    private final boolean dojo;
    /**
     * Set once the trainer is spawned and saved with the piece, so later generation passes and
     * reloaded pieces do not spawn another.
     */
    private boolean spawnedTrainer;

    /**
     * Keyed by m_121878_ of the world position. It is null only for pieces loaded from a tag
     * without the block list, until originals() rebuilds it. It is volatile so the double-checked
     * rebuild publishes the finished map.
     */
    private volatile Map<Long, Block> originalBlocks;
    // While set, block() only records the layout instead of placing it.
    private static final ThreadLocal<Map<Long, Block>> BLUEPRINT = new ThreadLocal<>();

    /**
     * New pieces start with an empty map that block() and foundation() fill during generation.
     */
    public TrainerSitePiece(RandomSource random, int x, int y, int z, boolean dojo) {
        super(TrainerStructures.PIECE.get(), x, y, z, 17, 11, 17, m_226760_(random));
        this.dojo = dojo;
        this.originalBlocks = new ConcurrentHashMap<>();
    }

    /**
     * Loads a saved piece and drops entries whose Block id fails to parse, is not registered, or
     * names Blocks.f_50016_. If the tag lacks the list (checked with type 9), originalBlocks stays
     * null and originals() rebuilds it later.
     */
    public TrainerSitePiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(TrainerStructures.PIECE.get(), tag);
        this.dojo = tag.m_128471_("Dojo");
        this.spawnedTrainer = tag.m_128471_("TrainerSpawned");

        if (tag.m_128425_("OriginalStructureBlocks", 9)) {
            this.originalBlocks = new ConcurrentHashMap<>();
            for (Tag entry : tag.m_128437_("OriginalStructureBlocks", 10)) {
                CompoundTag saved = (CompoundTag) entry;
                ResourceLocation id = ResourceLocation.m_135820_(saved.m_128461_("Block"));
                Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
                if (block != null && block != Blocks.f_50016_) {
                    this.originalBlocks.put(saved.m_128454_("Pos"), block);
                }
            }
        }
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        super.m_183620_(context, tag);
        tag.m_128379_("Dojo", this.dojo);
        tag.m_128379_("TrainerSpawned", this.spawnedTrainer);

        ListTag list = new ListTag();
        this.originals().forEach((pos, block) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Pos", pos);
            entry.m_128359_("Block", ForgeRegistries.BLOCKS.getKey(block).toString());
            list.add(entry);
        });
        tag.m_128365_("OriginalStructureBlocks", list);
    }

    public boolean dojoSite() {
        return this.dojo;
    }

    /**
     * True when the current state matches the block recorded for pos and is not m_60795_. A
     * position with no record is compared against Blocks.f_50016_.
     */
    public boolean originalBlock(BlockPos pos, BlockState current) {
        return current.m_60713_(this.originals().getOrDefault(pos.m_121878_(), Blocks.f_50016_)) && !current.m_60795_();
    }

    // Pieces loaded without saved blocks rebuild the map by replaying the layout in capture mode.
    private Map<Long, Block> originals() {
        // Double-checked: the volatile read skips the lock once the map exists, and the second
        // check under the lock keeps two threads from replaying at once.
        if (this.originalBlocks == null) {
            synchronized (this) {
                if (this.originalBlocks == null) {
                    ConcurrentHashMap<Long, Block> recovered = new ConcurrentHashMap<>();
                    // The map is installed before layout(null, null), so every block() call
                    // records instead of touching a level. foundation is skipped because level is
                    // null.
                    BLUEPRINT.set(recovered);
                    try {
                        layout(null, null);
                    } finally {
                        // Removed in finally so a failed replay cannot leave this thread in
                        // capture mode for later pieces.
                        BLUEPRINT.remove();
                    }
                    // Assigned only after the replay completes, so readers never get a partly
                    // filled map.
                    this.originalBlocks = recovered;
                }
            }
        }
        return this.originalBlocks;
    }

    /**
     * Coordinates are piece-local and pass through m_163582_. A later call for the same position
     * replaces an earlier one, so in capture mode Blocks.f_50016_ deletes the entry instead of
     * storing it, matching the world path.
     */
    private void block(WorldGenLevel level, BoundingBox box, Block block, int x, int y, int z) {
        BlockPos.MutableBlockPos pos = this.m_163582_(x, y, z);
        Map<Long, Block> capture = BLUEPRINT.get();
        if (capture != null) {
            if (block == Blocks.f_50016_) {
                capture.remove(pos.m_121878_());
            } else {
                capture.put(pos.m_121878_(), block);
            }
            return;
        }

        this.m_73434_(level, block.m_49966_(), x, y, z, box);
        // The map changes only when the position is inside this box and the level holds the block
        // afterwards. Positions outside are left for the pass whose box contains them.
        if (!box.m_71051_(pos) || !level.m_8055_(pos).m_60713_(block)) {
            return;
        }
        if (block == Blocks.f_50016_) {
            this.originals().remove(pos.m_121878_());
        } else {
            this.originals().put(pos.m_121878_(), block);
        }
    }

    /**
     * Walks down from local (x, -1, z), collecting each position passed. It stops at the first
     * state that is not m_60795_ and whose m_60819_().m_76178_() is true, or before reaching
     * m_141937_() + 1.
     */
    private void foundation(WorldGenLevel level, BoundingBox box, int x, int z) {
        BlockPos.MutableBlockPos start = this.m_163582_(x, -1, z);
        if (!box.m_71051_(start)) {
            return;
        }

        ArrayList<BlockPos> filled = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = start.m_122032_();
        while (cursor.m_123342_() > level.m_141937_() + 1) {
            BlockState state = level.m_8055_(cursor);
            if (!state.m_60795_() && state.m_60819_().m_76178_()) {
                break;
            }
            filled.add(cursor.m_7949_());
            cursor.m_122173_(Direction.DOWN);
        }

        // After m_73528_ runs from local y -1, a collected position is recorded only if it now
        // holds Blocks.f_50069_.
        this.m_73528_(level, Blocks.f_50069_.m_49966_(), x, -1, z, box);
        for (BlockPos pos : filled) {
            if (level.m_8055_(pos).m_60713_(Blocks.f_50069_)) {
                this.originals().put(pos.m_121878_(), Blocks.f_50069_);
            }
        }
    }

    /**
     * Order matters: the floor goes in at y 0, then y 1 to 8 is cleared with Blocks.f_50016_ over
     * the 15 by 15 area, then the variant details follow and overwrite the cleared space. level is
     * null only during the capture replay.
     */
    private void layout(WorldGenLevel level, BoundingBox box) {
        for (int x = 1; x <= 15; x++) {
            for (int z = 1; z <= 15; z++) {
                block(level, box, dojo ? Blocks.f_50222_ : Blocks.f_50334_, x, 0, z);
                if (level != null) {
                    foundation(level, box, x, z);
                }
                for (int y = 1; y <= 8; y++) {
                    block(level, box, Blocks.f_50016_, x, y, z);
                }
            }
        }
        if (dojo) {
            dojo(level, box);
        } else {
            camp(level, box);
        }
    }

    /**
     * Runs once for each box generation hands this piece, reapplying layout clipped to that box.
     * The trainer is spawned only in the pass whose box contains its spot: local (8, 1, 10) for
     * the dojo, (8, 1, 8) for the camp.
     */
    @Override
    public void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos pivot) {
        layout(level, box);

        BlockPos position = this.m_163582_(8, 1, dojo ? 10 : 8);
        if (!spawnedTrainer && box.m_71051_(position)) {
            // The dojo falls back to a registry lookup when LEGACY_TIEN is null. A null type or a
            // non-Mob entity aborts generation with IllegalStateException.
            EntityType<? extends Entity> type = dojo
                    ? (OmegaTrainerRegistry.LEGACY_TIEN != null ? OmegaTrainerRegistry.LEGACY_TIEN.get()
                            : ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("dragonminez", "master_tien")))
                    : OmegaTrainerRegistry.BROLY.get();
            if (type == null) {
                throw new IllegalStateException("Native trainer registry missing for dojo=" + dojo);
            }
            if (!(type.m_20615_(level.m_6018_()) instanceof Mob trainer)) {
                throw new IllegalStateException("Trainer is not a mob");
            }
            trainer.m_21530_();
            trainer.m_21557_(true);
            // Centred on the block by adding 0.5 on x and z, with the yaw taken from
            // m_73549_().m_122435_().
            trainer.m_7678_(position.m_123341_() + 0.5D, position.m_123342_(), position.m_123343_() + 0.5D,
                    this.m_73549_().m_122435_(), 0.0F);
            // The persistent tag records which site variant the trainer belongs to.
            trainer.getPersistentData().m_128359_("BetterKiTrainerSite", dojo ? "tien_dojo" : "broly_training_camp");
            level.m_47205_(trainer);
            spawnedTrainer = true;
        }
    }

    /**
     * Dojo: a floor layer over x 3 to 13, z 6 to 14 at y 0 and four corner posts up to y 4. Walls
     * three high run along the back (z 14) and both sides with a different block at y 2, leaving
     * the front between the posts open.
     */
    private void dojo(WorldGenLevel level, BoundingBox box) {
        for (int x = 3; x <= 13; x++) {
            for (int z = 6; z <= 14; z++) {
                block(level, box, Blocks.f_50741_, x, 0, z);
            }
        }
        for (int x : new int[] { 3, 13 }) {
            for (int z : new int[] { 6, 14 }) {
                for (int y = 1; y <= 4; y++) {
                    block(level, box, Blocks.f_50005_, x, y, z);
                }
            }
        }
        for (int x = 4; x <= 12; x++) {
            for (int y = 1; y <= 3; y++) {
                block(level, box, y == 2 ? Blocks.f_50147_ : Blocks.f_50741_, x, y, 14);
            }
        }
        for (int z = 7; z <= 13; z++) {
            for (int x : new int[] { 3, 13 }) {
                for (int y = 1; y <= 3; y++) {
                    block(level, box, y == 2 ? Blocks.f_50147_ : Blocks.f_50741_, x, y, z);
                }
            }
        }
        for (int x = 2; x <= 14; x++) {
            for (int z = 5; z <= 15; z++) {
                // The roof steps up from the edges: x 2 gives y 4, x 3 gives 5, x 4 to 12 give 6,
                // x 13 gives 5 and x 14 gives 4.
                int y = 4 + Math.min(Math.min(x - 2, 14 - x), 2);
                block(level, box, Blocks.f_50403_, x, y, z);
            }
        }
        // A strip at x 7 to 9 from z 1 to z 5 replaces the floor block at y 0.
        for (int z = 1; z <= 5; z++) {
            for (int x = 7; x <= 9; x++) {
                block(level, box, Blocks.f_50470_, x, 0, z);
            }
        }
        for (int x : new int[] { 4, 12 }) {
            block(level, box, Blocks.f_50132_, x, 1, 3);
            block(level, box, Blocks.f_50335_, x, 2, 3);
            block(level, box, Blocks.f_50143_, x, 3, 3);
        }
        block(level, box, Blocks.f_50681_, 4, 3, 7);
        block(level, box, Blocks.f_50681_, 12, 3, 7);
    }

    /**
     * Camp: a hollow hut at x 3 to 6, z 10 to 14, y 1 to 4. A cell is placed only if it lies on a
     * wall or on the top layer y 4.
     */
    private void camp(WorldGenLevel level, BoundingBox box) {
        for (int x = 3; x <= 6; x++) {
            for (int z = 10; z <= 14; z++) {
                for (int y = 1; y <= 4; y++) {
                    boolean shell = x == 3 || x == 6 || z == 10 || z == 14 || y == 4;
                    if (shell) {
                        // The z 10 face uses Blocks.f_50215_ from y 2 up. The two clears below
                        // then cut an opening at x 4, y 1 and 2 in that face.
                        block(level, box, z == 10 && y >= 2 ? Blocks.f_50215_ : Blocks.f_50075_,
                                x, y, z);
                    }
                }
            }
        }
        block(level, box, Blocks.f_50016_, 4, 1, 10);
        block(level, box, Blocks.f_50016_, 4, 2, 10);
        block(level, box, Blocks.f_50386_, 4, 3, 13);

        // Four groups at x 2 and 13, z 3 and 12, each a two-high stack with Blocks.f_50334_ beside
        // it at x + 1.
        for (int x : new int[] { 2, 13 }) {
            for (int z : new int[] { 3, 12 }) {
                block(level, box, Blocks.f_50652_, x, 1, z);
                block(level, box, Blocks.f_50334_, x + 1, 1, z);
                block(level, box, Blocks.f_50652_, x, 2, z);
            }
        }

        crater(level, box, 11, 11, 2.6D);
        crater(level, box, 6, 7, 1.6D);

        for (int x : new int[] { 5, 9, 12 }) {
            block(level, box, Blocks.f_50132_, x, 1, 4);
            block(level, box, Blocks.f_50335_, x, 2, 4);
        }
        block(level, box, Blocks.f_50683_, 3, 1, 7);
    }

    /**
     * Fills the cells within radius of (cx, cz). Cells nearer than 0.45 of the radius sink two
     * deep with Blocks.f_50730_ at y -2, the rest one deep with Blocks.f_50546_ at y -1, and the
     * cells above up to y 0 are cleared. For radius 2.6 the extent is 3 and the inner cut is 1.17,
     * so (1, 0) sinks two, (2, 1) at about 2.24 sinks one, and (2, 2) at about 2.83 is skipped.
     */
    private void crater(WorldGenLevel level, BoundingBox box, int cx, int cz, double radius) {
        int extent = (int) Math.ceil(radius);
        for (int dx = -extent; dx <= extent; dx++) {
            for (int dz = -extent; dz <= extent; dz++) {
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance > radius) {
                    continue;
                }
                int depth = distance < radius * 0.45D ? 2 : 1;
                block(level, box, distance < radius * 0.45D ? Blocks.f_50730_ : Blocks.f_50546_,
                        cx + dx, -depth, cz + dz);
                for (int y = -depth + 1; y <= 0; y++) {
                    block(level, box, Blocks.f_50016_, cx + dx, y, cz + dz);
                }
            }
        }
    }
}
