/*
 * Lets the owner move while a ki explosion is charging. It drops the explosion tick's velocity
 * write on the owner and replaces the owner position write with the explosion following the owner.
 * Each wrap must match exactly one call site in onKiTick.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.KiExplosionEntity;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.sylaria.dmzbetterkiattacks.ChargingMovement;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(KiExplosionEntity.class)
public abstract class ChargingExplosionMovementMixin {
    @Shadow(remap = false) protected abstract void updatePositionToOwner(Entity owner);

    @WrapOperation(method = "onKiTick", require = 1, allow = 1, at = @At(value = "INVOKE", remap = true,
            target = "Lnet/minecraft/world/entity/Entity;setDeltaMovement(DDD)V"))
    private void betterki$chargingMotion(Entity owner, double x, double y, double z, Operation<Void> original) {
        // Drops the native owner velocity write while charging movement is allowed for this
        // explosion.
        if (!ChargingMovement.allowedForProjectile(owner, (KiExplosionEntity) (Object) this)) original.call(owner, x, y, z);
    }

    /** While charging movement is allowed, the explosion follows the owner instead of setting the owner's position. */
    @WrapOperation(method = "onKiTick", require = 1, allow = 1, at = @At(value = "INVOKE", remap = true,
            target = "Lnet/minecraft/world/entity/Entity;setPos(DDD)V"))
    private void betterki$chargingAnchor(Entity owner, double x, double y, double z, Operation<Void> original) {
        // The native call would pin the owner to the computed coordinates, so when movement is
        // allowed the explosion is moved to the owner instead and x, y, z are ignored.
        if (ChargingMovement.allowedForProjectile(owner, (KiExplosionEntity) (Object) this)) updatePositionToOwner(owner);
        else original.call(owner, x, y, z);
    }
}
