// Stand-in for the host mod's KiBlastEntity: a Ki ball whose control state is kept as set on it, with its parking and purifying flags.
package com.dragonminez.common.init.entities.ki;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class KiBlastEntity extends AbstractKiProjectile {
    private static final EntityType<KiBlastEntity> TYPE =
            EntityType.Builder.<KiBlastEntity>m_20704_(KiBlastEntity::new, MobCategory.MISC).m_20712_("dragonminez:ki_blast");

    private boolean controllable;
    private boolean parked;
    private boolean purifying;

    public KiBlastEntity(EntityType<? extends KiBlastEntity> type, Level level) {
        super(type, level);
    }

    public KiBlastEntity(Level level, LivingEntity owner) {
        this(TYPE, level);
        m_5602_(owner);
        if (owner != null) m_146884_(owner.m_20182_());
    }

    public boolean isControllable() {
        return controllable;
    }

    public void setControllable(boolean controllable) {
        this.controllable = controllable;
    }

    public boolean isParked() {
        return parked;
    }

    public boolean isPurifying() {
        return purifying;
    }

    public boolean isNeoTriBeam() {
        return "neo_kikoho".equals(getTechniqueId());
    }

    public void setCastOffsets(float x, float y, float z) {
    }

    // Releases the held ball after the given ticks of holding: it fires from this tick on.
    public void fireHability(int heldTicks) {
        setFiring(true);
        setFireTick(f_19797_);
    }
}
