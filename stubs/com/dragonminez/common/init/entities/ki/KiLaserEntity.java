// Stand-in for the host mod's KiLaserEntity: a Ki laser or beam held at its owner.
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class KiLaserEntity extends AbstractKiProjectile {
    private static final EntityType<KiLaserEntity> TYPE =
            EntityType.Builder.<KiLaserEntity>m_20704_(KiLaserEntity::new, MobCategory.MISC).m_20712_("dragonminez:ki_laser");

    public KiLaserEntity(EntityType<? extends KiLaserEntity> type, Level level) {
        super(type, level);
    }

    public KiLaserEntity(Level level, LivingEntity owner) {
        this(TYPE, level);
        m_5602_(owner);
        if (owner != null) updatePositionRelativeToOwner(owner);
    }

    // Puts the laser at its owner, facing where the owner looks.
    private void updatePositionRelativeToOwner(LivingEntity owner) {
        m_146884_(owner.m_20182_());
        m_146922_(owner.m_146908_());
        m_146926_(owner.m_146909_());
    }
}
