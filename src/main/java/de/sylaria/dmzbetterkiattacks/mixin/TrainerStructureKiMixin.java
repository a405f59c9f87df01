/*
 * Stops ki projectiles from breaking blocks that StructureProtection reports as protected, by
 * answering false before the projectile's own destroy check.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;

import de.sylaria.dmzbetterkiattacks.worldgen.StructureProtection;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractKiProjectile.class, remap = false)
public abstract class TrainerStructureKiMixin {

    @Inject(method = "canKiDestroyBlock", at = @At("HEAD"), cancellable = true)
    private void protectedStructure(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // When the position is not protected, the original canKiDestroyBlock decides as usual.
        if (StructureProtection.ki(((AbstractKiProjectile) (Object) this).m_9236_(), pos)) cir.setReturnValue(false);
    }
}
