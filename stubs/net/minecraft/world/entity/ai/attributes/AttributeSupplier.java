// Stand-in for Minecraft's AttributeSupplier: what an entity type's attribute builder builds.
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
    public static class Builder {
        public AttributeSupplier m_22265_() {
            return new AttributeSupplier();
        }
    }
}
