// Stand-in for Minecraft's LevelHeightAccessor: the lowest and the build-limit heights of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int m_141937_();

    int m_151558_();
}
