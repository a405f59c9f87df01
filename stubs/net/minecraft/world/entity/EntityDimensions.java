// Stand-in for Minecraft's EntityDimensions: an entity's box width and height.
package net.minecraft.world.entity;

public final class EntityDimensions {
    public final float width;
    public final float height;

    private EntityDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static EntityDimensions m_20395_(float width, float height) {
        return new EntityDimensions(width, height);
    }
}
