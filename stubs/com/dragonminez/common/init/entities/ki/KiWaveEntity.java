// Stand-in for the host mod's KiWaveEntity: a Ki wave held at its owner, with its follow and steering settings.
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class KiWaveEntity extends AbstractKiProjectile {
    private static final EntityType<KiWaveEntity> TYPE =
            EntityType.Builder.<KiWaveEntity>m_20704_(KiWaveEntity::new, MobCategory.MISC).m_20712_("dragonminez:ki_wave");

    private boolean continuousFollow;
    private float steerRate;

    public KiWaveEntity(EntityType<? extends KiWaveEntity> type, Level level) {
        super(type, level);
    }

    public KiWaveEntity(Level level, LivingEntity owner) {
        this(TYPE, level);
        m_5602_(owner);
        if (owner != null) updatePositionRelativeToOwner(owner, false);
    }

    public boolean isContinuousFollow() {
        return continuousFollow;
    }

    public float getSteerRate() {
        return steerRate;
    }

    public float getBeamLength() {
        return getClashBeamLength();
    }

    // Puts the wave at its owner, facing where the owner looks.
    private void updatePositionRelativeToOwner(LivingEntity owner, boolean igniteOwner) {
        m_146884_(owner.m_20182_());
        m_146922_(owner.m_146908_());
        m_146926_(owner.m_146909_());
    }
}
