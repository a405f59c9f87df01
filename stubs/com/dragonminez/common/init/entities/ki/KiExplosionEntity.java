// Stand-in for the host mod's KiExplosionEntity: a Ki explosion attack entity.
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class KiExplosionEntity extends AbstractKiProjectile {
    public KiExplosionEntity(EntityType<? extends KiExplosionEntity> type, Level level) {
        super(type, level);
    }
}
