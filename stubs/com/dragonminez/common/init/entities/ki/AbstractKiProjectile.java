// Stand-in for the host mod's AbstractKiProjectile: a Ki attack entity whose technique, look, power, timing and clash state are kept as set on it.
package com.dragonminez.common.init.entities.ki;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.dragonminez.common.init.MainDamageTypes;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * All state sits in plain fields and reads back as set, and nothing here ticks, moves or removes
 * the entity, so tests drive the fire tick, life, hits and clash flags by hand. Damage uses the
 * host's Ki blast source, with this entity as the direct cause and its owner as the attacker.
 */
public abstract class AbstractKiProjectile extends Projectile {
    public enum KiType { SMALL_BALL, MEDIUM_BALL, GIANT_BALL, BARRAGE, WAVE, BEAM, SHIELD, EXPLOSION, DISK, AREA, LASER }

    public enum ClashRole { NONE, MAJOR }

    private final Set<UUID> beamHitTargets = new HashSet<>();
    private UUID breakthroughTargetId;
    private String techniqueId = "";
    private int kiType;
    private int kiRenderType;
    private float size = 1.0F;
    private float kiDamage;
    private float kiSpeed = 1.0F;
    private int color;
    private int colorBorder;
    private int colorOutline;
    private int armorPenetration;
    private boolean heal;
    private boolean firing;
    private int maxLife = 100;
    private int fireTick = -1;
    private int castTime;
    private int maxHits;
    private float beamLength;
    private boolean blockDestructionEnabled = true;
    private ClashRole clashRole = ClashRole.NONE;
    private boolean clashLocked;

    public AbstractKiProjectile(EntityType<?> type, Level level) {
        super(type, level);
    }

    // The box follows the size, as the host's does.
    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.m_20395_(size, size);
    }

    public String getTechniqueId() {
        return techniqueId;
    }

    public void setTechniqueId(String techniqueId) {
        this.techniqueId = techniqueId;
    }

    public KiType getKiType() {
        // The stored index must be 0 to 10, and any other value throws
        // ArrayIndexOutOfBoundsException.
        return KiType.values()[kiType];
    }

    public void setKiType(int kiType) {
        this.kiType = kiType;
    }

    public int getKiRenderType() {
        return kiRenderType;
    }

    public void setKiRenderType(int kiRenderType) {
        this.kiRenderType = kiRenderType;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getKiDamage() {
        return kiDamage;
    }

    public void setKiDamage(float kiDamage) {
        this.kiDamage = kiDamage;
    }

    public float getKiSpeed() {
        return kiSpeed;
    }

    public void setKiSpeed(float kiSpeed) {
        this.kiSpeed = kiSpeed;
    }

    public int getColor() {
        return color;
    }

    public int getColorBorder() {
        return colorBorder;
    }

    public int getColorOutline() {
        return colorOutline;
    }

    public void setColors(int color, int colorBorder, int colorOutline) {
        this.color = color;
        this.colorBorder = colorBorder;
        this.colorOutline = colorOutline;
    }

    public float[] getRgbColorMain() {
        return rgb(color);
    }

    public float[] getRgbColorBorder() {
        return rgb(colorBorder);
    }

    public float[] getRgbColorOutline() {
        return rgb(colorOutline);
    }

    private static float[] rgb(int color) {
        // The low 24 bits are read as red, green and blue, so 0xFF8800 gives {1.0, 0.533, 0.0}.
        return new float[]{(color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F, (color & 0xFF) / 255.0F};
    }

    public int getArmorPenetration() {
        return armorPenetration;
    }

    public void setArmorPenetration(int armorPenetration) {
        this.armorPenetration = armorPenetration;
    }

    public boolean isHeal() {
        return heal;
    }

    public void setHeal(boolean heal) {
        this.heal = heal;
    }

    public boolean isFiring() {
        return firing;
    }

    public void setFiring(boolean firing) {
        this.firing = firing;
    }

    public int getMaxLife() {
        return maxLife;
    }

    public void setMaxLife(int maxLife) {
        this.maxLife = maxLife;
    }

    public int getFireTick() {
        return fireTick;
    }

    public void setFireTick(int fireTick) {
        this.fireTick = fireTick;
    }

    public int getCastTime() {
        return castTime;
    }

    public void setCastTime(int castTime) {
        this.castTime = castTime;
    }

    // Ticks the attack stays released: the life left after the fire tick.
    public int firingWindowTicks() {
        // With maxLife 100, fireTick -1 counts as 0 and gives 100, fireTick 30 gives 70, and
        // fireTick 120 clamps to 0.
        return Math.max(0, maxLife - Math.max(0, fireTick));
    }

    public int getMaxHits() {
        return maxHits;
    }

    public void setMaxHits(int maxHits) {
        this.maxHits = maxHits;
    }

    public float getClashBeamLength() {
        return beamLength;
    }

    public void setBeamLength(float beamLength) {
        this.beamLength = beamLength;
    }

    public float getClashYaw() {
        return m_146908_();
    }

    public float getClashPitch() {
        return m_146909_();
    }

    public boolean isBlockDestructionEnabled() {
        return blockDestructionEnabled;
    }

    public ClashRole getClashRole() {
        return clashRole;
    }

    public boolean isClashLocked() {
        return clashLocked;
    }

    public void setClashLock(float distance, UUID foe) {
        clashLocked = true;
    }

    public void clearClashLock() {
        clashLocked = false;
    }

    public UUID getBreakthroughTarget() {
        return breakthroughTargetId;
    }

    public void setBreakthroughTarget(UUID target) {
        this.breakthroughTargetId = target;
    }

    // Living targets other than the owner and the attack itself can be hit.
    public boolean shouldDamage(Entity target) {
        return target != this && target != m_19749_() && target instanceof LivingEntity && target.m_6084_();
    }

    // Hurts a living target by the amount, or heals it when this is a healing attack.
    public boolean applyDamageOrHeal(Entity target, float amount) {
        if (!(target instanceof LivingEntity living) || !living.m_6084_()) return false;
        if (heal) {
            living.m_21153_(living.m_21223_() + amount);
            return true;
        }
        return living.m_6469_(MainDamageTypes.kiblast(m_9236_(), this, m_19749_()), amount);
    }

    // Remembers the target as hit by this attack.
    public void onSuccessfulHit(Entity target) {
        beamHitTargets.add(target.m_20148_());
    }
}
