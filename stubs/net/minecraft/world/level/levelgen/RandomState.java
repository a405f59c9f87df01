// Stand-in for Minecraft's RandomState: the world-generation noise state, passed through untouched.
package net.minecraft.world.level.levelgen;

public class RandomState {
}
