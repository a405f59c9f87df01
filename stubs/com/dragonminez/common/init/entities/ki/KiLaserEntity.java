// Stand-in for the host mod's KiLaserEntity: a Ki laser or beam held at its owner's hands.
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

    // Puts the laser at the owner's hands, facing where the owner looks.
    private void updatePositionRelativeToOwner(LivingEntity owner) {
        m_146884_(owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.5, 0.0).m_82549_(owner.m_20154_().m_82490_(0.6)));
        m_146922_(owner.m_146908_());
        m_146926_(owner.m_146909_());
    }
}
