// Stand-in for the host mod's KiExplosionEntity: a Ki explosion centred on its owner.
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class KiExplosionEntity extends AbstractKiProjectile {
    private static final EntityType<KiExplosionEntity> TYPE =
            EntityType.Builder.<KiExplosionEntity>m_20704_(KiExplosionEntity::new, MobCategory.MISC).m_20712_("dragonminez:ki_explosion");

    public KiExplosionEntity(EntityType<? extends KiExplosionEntity> type, Level level) {
        super(type, level);
    }

    public KiExplosionEntity(Level level, LivingEntity owner) {
        this(TYPE, level);
        m_5602_(owner);
        if (owner != null) m_146884_(owner.m_20182_());
    }
}
