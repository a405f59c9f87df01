/*
 * Hides suppressed lasers in KiLaserRenderer by cancelling render at its head. A suppressed laser
 * whose manual phase is 1 is still drawn.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.KiLaserEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import de.sylaria.dmzbetterkiattacks.team.CooperativeWaveState;
import de.sylaria.dmzbetterkiattacks.team.NativeManualState;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.dragonminez.client.init.entities.renderer.ki.KiLaserRenderer", remap = false)
public abstract class CooperativeLaserRendererMixin {
    @Inject(method = "render(Lcom/dragonminez/common/init/entities/ki/KiLaserEntity;FF"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), cancellable = true)
    private void betterki$render(KiLaserEntity laser, float yaw, float partial, PoseStack poses,
                                 MultiBufferSource source, int light, CallbackInfo ci) {
        // Both casts are unchecked and depend on KiLaserEntity carrying these interfaces. Example:
        // suppressed with phase 1 draws; suppressed with phase 0 or 2 is skipped; unsuppressed
        // always draws whatever its phase.
        if (((CooperativeWaveState) laser).betterki$suppressed()
                && ((NativeManualState) laser).betterki$manualPhase() != 1) {
            ci.cancel();
        }
    }
}
