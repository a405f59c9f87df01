// Stand-in for Minecraft's Pose: the body pose an entity's dimensions are asked for.
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
