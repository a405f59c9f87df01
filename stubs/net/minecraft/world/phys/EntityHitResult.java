// Stand-in for Minecraft's EntityHitResult: the entity a projectile hit; only the getter the mod's mixin handlers
// call, as nothing here makes a hit.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public abstract class EntityHitResult {
    public abstract Entity m_82443_();
}
