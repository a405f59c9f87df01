// Stand-in for Minecraft's Entity: identity, position, motion, rotation, box and removal, only the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public int f_19797_;
    public boolean f_19812_;
    public boolean f_19864_;

    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private final SynchedEntityData entityData;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = new Vec3(0.0, 0.0, 0.0);
    private Vec3 oldPosition = position;
    private Vec3 deltaMovement = new Vec3(0.0, 0.0, 0.0);
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean passenger;
    private boolean sprinting;
    private boolean removed;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.entityData = new SynchedEntityData(this);
    }

    public EntityType<?> type() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public int m_19879_() {
        return id;
    }

    public SynchedEntityData m_20088_() {
        return entityData;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public void m_6034_(double x, double y, double z) {
        // Unlike Minecraft, whose setPos leaves the previous-tick position alone, each call here
        // makes the old position the interpolation start, so m_20318_ blends across the last call.
        oldPosition = position;
        position = new Vec3(x, y, z);
    }

    public void m_146884_(Vec3 position) {
        m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        position = new Vec3(x, y, z);
        oldPosition = position;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    // Moves by the given offset; there are no block collisions in the stand-in world.
    public void m_6478_(MoverType type, Vec3 movement) {
        m_146884_(position.m_82549_(movement));
    }

    // Position between the one before the last move (0) and the current one (1).
    public Vec3 m_20318_(float partialTick) {
        return new Vec3(oldPosition.f_82479_ + (position.f_82479_ - oldPosition.f_82479_) * partialTick,
                oldPosition.f_82480_ + (position.f_82480_ - oldPosition.f_82480_) * partialTick,
                oldPosition.f_82481_ + (position.f_82481_ - oldPosition.f_82481_) * partialTick);
    }

    public Vec3 m_146892_() {
        return position.m_82520_(0.0, m_20206_() * 0.85F, 0.0);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 m_20154_() {
        return Vec3.m_82498_(xRot, yRot);
    }

    /**
     * The pose is ignored here, so every pose gets the type's single size; with no type the size
     * falls back to 0.6 by 1.8.
     */
    public EntityDimensions getDimensions(Pose pose) {
        return type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.getDimensions();
    }

    public float m_20205_() {
        return getDimensions(Pose.STANDING).width;
    }

    public float m_20206_() {
        return getDimensions(Pose.STANDING).height;
    }

    public AABB m_20191_() {
        EntityDimensions size = getDimensions(Pose.STANDING);
        double half = size.width / 2.0;
        return new AABB(new Vec3(position.f_82479_ - half, position.f_82480_, position.f_82481_ - half),
                new Vec3(position.f_82479_ + half, position.f_82480_ + size.height, position.f_82481_ + half));
    }

    public double m_20238_(Vec3 point) {
        double dx = position.f_82479_ - point.f_82479_;
        double dy = position.f_82480_ - point.f_82480_;
        double dz = position.f_82481_ - point.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    /**
     * Always false in this stub, since nothing sets onGround; in Minecraft, moving updates it.
     */
    public boolean m_20096_() {
        return onGround;
    }

    /**
     * Always false here, as the stub has no vehicles; Minecraft answers whether the entity rides
     * one.
     */
    public boolean m_20159_() {
        return passenger;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    // The per-tick bookkeeping: the current position becomes the interpolation start.
    public void m_6075_() {
        oldPosition = position;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    // Marks the entity removed and takes it out of its level, which posts the leave event.
    public void m_146870_() {
        if (removed) return;
        removed = true;
        if (level != null) level.removeEntity(this);
    }
}
