// Stand-in for Minecraft's Level: entities by UUID and box, block states by position, game time, dimension and side.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public class Level implements LevelHeightAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(
            new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", "overworld"));

    public final RandomSource f_46441_ = new RandomSource();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    private final List<SoundEvent> sounds = new ArrayList<>();
    private final WorldBorder border = new WorldBorder();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private long gameTime;
    private int minBuildHeight = -64;
    private int maxBuildHeight = 320;

    public Level() {
        this(f_46428_, false);
    }

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public void tick() {
        gameTime++;
    }

    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public boolean m_5776_() {
        return clientSide;
    }

    @Override
    public int m_141937_() {
        return minBuildHeight;
    }

    @Override
    public int m_151558_() {
        return maxBuildHeight;
    }

    public WorldBorder m_6857_() {
        return border;
    }

    // Posts EntityJoinLevelEvent first; a cancelled event or an already present UUID adds nothing.
    public boolean m_7967_(Entity entity) {
        if (entities.containsKey(entity.m_20148_())) return false;
        EntityJoinLevelEvent event = new EntityJoinLevelEvent(entity, this);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    // Called by Entity.discard(); posts EntityLeaveLevelEvent when the entity was in this level.
    public void removeEntity(Entity entity) {
        if (entities.get(entity.m_20148_()) != entity) return;
        entities.remove(entity.m_20148_());
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    public List<Entity> m_45933_(Entity except, AABB box) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity != except && entity.m_20191_().m_82381_(box)) found.add(entity);
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities.values())) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box)) found.add(type.cast(entity));
        }
        return found;
    }

    public Player m_46003_(UUID id) {
        return entities.get(id) instanceof Player player ? player : null;
    }

    /**
     * Unset positions, even outside the build height, give the default state of Blocks.f_50016_;
     * Minecraft gives void air beyond that height.
     */
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos.m_121878_());
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    // Positions outside the build height take nothing; air clears the position.
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored here, so none of the neighbour updates or client syncing that
        // Minecraft drives from them happen.
        if (pos.m_123342_() < minBuildHeight || pos.m_123342_() >= maxBuildHeight) return false;
        if (state.m_60795_()) blocks.remove(pos.m_121878_());
        else blocks.put(pos.m_121878_(), state);
        return true;
    }

    // Every chunk counts as loaded unless a test unloaded it.
    public boolean m_46805_(BlockPos pos) {
        return !unloadedChunks.contains(new ChunkPos(pos).m_45588_());
    }

    public void unloadChunk(ChunkPos pos) {
        unloadedChunks.add(pos.m_45588_());
    }

    public ChunkAccess m_6325_(int x, int z) {
        // Each call makes a new ChunkAccess holding only the position, and counts the chunk as
        // loaded again.
        ChunkPos pos = new ChunkPos(x, z);
        unloadedChunks.remove(pos.m_45588_());
        return new ChunkAccess(pos);
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only the sound is recorded; player, position, volume and pitch are dropped, and nothing
        // is played.
        sounds.add(sound);
    }

    public List<SoundEvent> sounds() {
        return Collections.unmodifiableList(sounds);
    }
}
