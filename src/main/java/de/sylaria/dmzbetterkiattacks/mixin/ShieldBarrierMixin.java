/*
 * Adds team-shield state to ki barriers and hands managed barriers over to CooperativeShields.
 * Three synced flags (managed, hidden, scale) sit in the entity's data so client code such as the
 * renderer mixin can read them, and NativeShieldState exposes them together with the barrier's HP,
 * size and expiry methods. A managed barrier takes its size, protection test and contact list from
 * CooperativeShields. A hidden barrier skips its own tick and only follows another entity.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.KiBarrierEntity;

import de.sylaria.dmzbetterkiattacks.team.CooperativeShields;
import de.sylaria.dmzbetterkiattacks.team.NativeShieldState;

import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(KiBarrierEntity.class)
public abstract class ShieldBarrierMixin implements NativeShieldState {

    /**
     * Registered against KiBarrierEntity.class so the IDs are allocated for barriers; each read
     * below depends on the defaults added in defineSynchedData.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> betterki$MANAGED =
            SynchedEntityData.m_135353_(KiBarrierEntity.class, EntityDataSerializers.f_135035_);
    @Unique
    private static final EntityDataAccessor<Boolean> betterki$HIDDEN =
            SynchedEntityData.m_135353_(KiBarrierEntity.class, EntityDataSerializers.f_135035_);
    @Unique
    private static final EntityDataAccessor<Float> betterki$SCALE =
            SynchedEntityData.m_135353_(KiBarrierEntity.class, EntityDataSerializers.f_135029_);

    @Shadow(remap = false) public abstract float getBarrierHp();
    @Shadow(remap = false) public abstract void setBarrierHp(float hp);
    @Shadow(remap = false) public abstract void setBarrierMaxHp(float hp);
    @Shadow(remap = false) public abstract float getCurrentSize();
    @Shadow(remap = false) protected abstract void expireBarrier();

    /**
     * Runs after the barrier's own fields are defined; new barriers start unmanaged, visible and
     * at scale 1.0.
     */
    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void betterki$define(CallbackInfo ci) {
        SynchedEntityData data = ((KiBarrierEntity) (Object) this).m_20088_();
        data.m_135372_(betterki$MANAGED, false);
        data.m_135372_(betterki$HIDDEN, false);
        data.m_135372_(betterki$SCALE, 1.0F);
    }

    @Override
    public boolean betterki$shieldManaged() {
        return ((KiBarrierEntity) (Object) this).m_20088_().m_135370_(betterki$MANAGED);
    }

    @Override
    public void betterki$shieldManaged(boolean managed) {
        ((KiBarrierEntity) (Object) this).m_20088_().m_135381_(betterki$MANAGED, managed);
    }

    @Override
    public boolean betterki$shieldHidden() {
        return ((KiBarrierEntity) (Object) this).m_20088_().m_135370_(betterki$HIDDEN);
    }

    @Override
    public void betterki$shieldHidden(boolean hidden) {
        ((KiBarrierEntity) (Object) this).m_20088_().m_135381_(betterki$HIDDEN, hidden);
    }

    @Override
    public float betterki$shieldScale() {
        return ((KiBarrierEntity) (Object) this).m_20088_().m_135370_(betterki$SCALE);
    }

    @Override
    public void betterki$shieldScale(float scale) {
        ((KiBarrierEntity) (Object) this).m_20088_().m_135381_(betterki$SCALE, scale);
    }

    /**
     * The HP, max HP, size and expiry bridges forward to the barrier's own shadowed methods, so
     * team code can reach them through NativeShieldState alone.
     */
    @Override
    public float betterki$shieldHp() {
        return getBarrierHp();
    }

    @Override
    public void betterki$shieldHp(float hp) {
        setBarrierHp(hp);
    }

    @Override
    public void betterki$shieldMaxHp(float hp) {
        setBarrierMaxHp(hp);
    }

    @Override
    public float betterki$shieldCurrentSize() {
        return getCurrentSize();
    }

    @Override
    public void betterki$shieldExpire() {
        expireBarrier();
    }

    /**
     * Managed barriers use a square box whose width and height are twice the CooperativeShields
     * radius, for example radius 1.5 gives 3.0 by 3.0; unmanaged barriers keep the original size.
     */
    @Inject(method = "getDimensions", at = @At("HEAD"), cancellable = true)
    private void betterki$dimensions(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        if (!betterki$shieldManaged()) return;
        float diameter = (float) (2.0 * CooperativeShields.radius((KiBarrierEntity) (Object) this));
        cir.setReturnValue(EntityDimensions.m_20395_(diameter, diameter));
    }

    /**
     * Managed barriers return the CooperativeShields answer and the original protects logic is
     * never run; unmanaged ones fall through.
     */
    @Inject(method = "protects", at = @At("HEAD"), cancellable = true, remap = false)
    private void betterki$protects(Entity target, CallbackInfoReturnable<Boolean> cir) {
        if (betterki$shieldManaged()) cir.setReturnValue(CooperativeShields.protects((KiBarrierEntity) (Object) this, target));
    }

    /**
     * A hidden barrier makes one inherited per-tick call, moves to the position of the entity
     * returned by the getter when that entity exists, then cancels the rest of the barrier tick.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void betterki$follower(CallbackInfo ci) {
        if (!betterki$shieldHidden()) return;
        KiBarrierEntity shield = (KiBarrierEntity) (Object) this;
        shield.m_6075_();
        if (shield.m_19749_() != null) shield.m_146884_(shield.m_19749_().m_20182_());
        ci.cancel();
    }

    /**
     * Both pushEntitiesAway and breakIncomingProjectiles must have exactly one matching query
     * each; the normal query always runs, and only managed barriers filter its result through
     * CooperativeShields.contacts.
     */
    @Redirect(method = {"pushEntitiesAway", "breakIncomingProjectiles"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getEntities(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;", remap = true), require = 2, allow = 2)
    private List<Entity> betterki$contacts(Level level, Entity excluded, AABB area) {
        List<Entity> contacts = level.m_45933_(excluded, area);
        return betterki$shieldManaged() ? CooperativeShields.contacts((KiBarrierEntity) (Object) this, contacts) : contacts;
    }
}
