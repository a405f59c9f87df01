// Stand-in for Minecraft's Heightmap: only the heightmap types this mod names.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG
    }
}
