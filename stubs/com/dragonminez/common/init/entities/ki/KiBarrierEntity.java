// Stand-in for the host mod's KiBarrierEntity: a Ki shield around its owner with hit points kept as set on it.
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class KiBarrierEntity extends AbstractKiProjectile {
    private static final EntityType<KiBarrierEntity> TYPE =
            EntityType.Builder.<KiBarrierEntity>m_20704_(KiBarrierEntity::new, MobCategory.MISC).m_20712_("dragonminez:ki_barrier");

    private float barrierHp;

    public KiBarrierEntity(EntityType<? extends KiBarrierEntity> type, Level level) {
        super(type, level);
    }

    public KiBarrierEntity(Level level, LivingEntity owner) {
        this(TYPE, level);
        m_5602_(owner);
        if (owner != null) m_146884_(owner.m_20182_());
    }

    public float getBarrierHp() {
        return barrierHp;
    }

    public void setBarrierHp(float barrierHp) {
        this.barrierHp = barrierHp;
    }

    public void setBarrierMaxHp(float barrierMaxHp) {
    }

    public float getCurrentSize() {
        return getSize();
    }

    // The owner is shielded while the barrier stands.
    public boolean protects(Entity target) {
        return target != null && target == m_19749_() && !m_213877_() && barrierHp > 0.0F;
    }
}
