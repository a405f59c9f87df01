// Stand-in for Minecraft's ChunkGenerator: a sea level and a surface height per column (flat unless set).
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Heights come from setHeight or one fixed surface here, not from Minecraft's terrain noise.
 */
public class ChunkGenerator {
    private final int seaLevel;
    private final int surface;
    private final Map<Long, Integer> heights = new HashMap<>();

    public ChunkGenerator(int seaLevel, int surface) {
        this.seaLevel = seaLevel;
        this.surface = surface;
    }

    public void setHeight(int x, int z, int height) {
        heights.put(key(x, z), height);
    }

    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return heights.getOrDefault(key(x, z), surface);
    }

    public int m_6337_() {
        return seaLevel;
    }

    private static long key(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }
}
