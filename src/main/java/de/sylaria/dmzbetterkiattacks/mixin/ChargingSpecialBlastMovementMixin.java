/*
 * Drops the owner velocity writes in KiBlastEntity's tickAssaultRain and tickBlasterMeteor while
 * ChargingMovement allows this blast's owner to move. Exactly two matching call sites across both
 * methods are required.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.sylaria.dmzbetterkiattacks.ChargingMovement;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(KiBlastEntity.class)
public abstract class ChargingSpecialBlastMovementMixin {
    /** Skips the owner velocity updates in the two special blast ticks while charging movement is allowed. */
    @WrapOperation(method = {"tickAssaultRain", "tickBlasterMeteor"}, require = 2, allow = 2,
            at = @At(value = "INVOKE", remap = true,
            target = "Lnet/minecraft/world/entity/LivingEntity;setDeltaMovement(DDD)V"))
    private void betterki$chargingMotion(LivingEntity owner, double x, double y, double z, Operation<Void> original) {
        // When movement is allowed the velocity write is skipped entirely; otherwise it runs
        // unchanged.
        if (!ChargingMovement.allowedForProjectile(owner, (KiBlastEntity) (Object) this)) original.call(owner, x, y, z);
    }
}
