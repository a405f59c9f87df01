// Stand-in for Minecraft's Direction: the block faces the mod and the structure stand-ins name, with their unit steps.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    final int stepX;
    final int stepY;
    final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    // Yaw in degrees that faces this way (same convention as Vec3.m_82498_: 0 is +z, 90 is -x).
    public float m_122435_() {
        return (float) ((Math.toDegrees(Math.atan2(-stepX, stepZ)) + 360.0) % 360.0);
    }
}
