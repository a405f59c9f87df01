// Stand-in for Minecraft's Explosion: only the entity that directly caused it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class Explosion {
    private final Entity source;

    public Explosion(Entity source) {
        this.source = source;
    }

    public Entity m_253049_() {
        return source;
    }
}
