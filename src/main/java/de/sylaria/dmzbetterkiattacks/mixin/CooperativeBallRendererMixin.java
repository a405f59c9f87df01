/*
 * Skips drawing any ki projectile whose suppressed flag is set by cancelling
 * KiProjectileRenderer.render at its head. The flag is read through CooperativeWaveState, so only
 * projectile classes that carry that interface, such as KiBlastEntity through
 * CooperativeBallMixin, can be hidden this way.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.mojang.blaze3d.vertex.PoseStack;

import de.sylaria.dmzbetterkiattacks.team.CooperativeWaveState;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.dragonminez.client.init.entities.renderer.ki.KiProjectileRenderer", remap = false)
public abstract class CooperativeBallRendererMixin {
    @Inject(method = "render(Lcom/dragonminez/common/init/entities/ki/AbstractKiProjectile;FFLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("HEAD"), cancellable = true)
    private void betterki$render(AbstractKiProjectile ball, float yaw, float partial, PoseStack poses,
                                 MultiBufferSource source, int light, CallbackInfo ci) {
        // Projectiles without the interface fail the instanceof test and draw as usual, so no cast
        // can throw here.
        if (ball instanceof CooperativeWaveState state && state.betterki$suppressed()) ci.cancel();
    }
}
