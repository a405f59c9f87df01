// Stand-in for the host mod's KiBlastEntity: a Ki ball whose control, parking, purifying and cast state are kept as set on it.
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
    private float castOffsetX;
    private float castOffsetY;
    private float castOffsetZ;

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

    public void setParked(boolean parked) {
        this.parked = parked;
    }

    public boolean isPurifying() {
        return purifying;
    }

    public void setPurifying(boolean purifying) {
        this.purifying = purifying;
    }

    public boolean isNeoTriBeam() {
        return "neo_kikoho".equals(getTechniqueId());
    }

    public void setCastOffsets(float x, float y, float z) {
        castOffsetX = x;
        castOffsetY = y;
        castOffsetZ = z;
    }

    public float[] getCastOffsets() {
        return new float[]{castOffsetX, castOffsetY, castOffsetZ};
    }

    // Releases the held ball after the given ticks of holding: it fires from this tick on.
    public void fireHability(int heldTicks) {
        setFiring(true);
        setFireTick(f_19797_);
    }
}
