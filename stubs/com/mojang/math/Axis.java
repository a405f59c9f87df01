// Stand-in for Minecraft's Axis: rotations about the x and y axes as quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

public final class Axis {
    public static final Axis f_252529_ = new Axis(1.0F, 0.0F, 0.0F);
    public static final Axis f_252436_ = new Axis(0.0F, 1.0F, 0.0F);
    private final float x;
    private final float y;
    private final float z;

    private Axis(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Quaternionf m_252977_(float degrees) {
        return new Quaternionf().rotationAxis((float) Math.toRadians(degrees), x, y, z);
    }
}
