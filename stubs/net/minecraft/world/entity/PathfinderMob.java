// Stand-in for Minecraft's PathfinderMob: the base of mobs that walk paths (host masters, trainers).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<?> type, Level level) {
        super(type, level);
    }
}
