/*
 * Client-side half of the shield flags set by ShieldBarrierMixin. A barrier marked hidden draws
 * nothing, and a managed barrier takes its model scale from the synced scale value instead of the
 * renderer's own calculation. Both casts hold because ShieldBarrierMixin makes every
 * KiBarrierEntity implement NativeShieldState.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.KiBarrierEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import de.sylaria.dmzbetterkiattacks.team.NativeShieldState;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.dragonminez.client.init.entities.renderer.ki.KiBarrierRenderer", remap = false)
public abstract class ShieldRendererMixin {

    /**
     * Cancelling at HEAD skips the whole draw, so a hidden barrier is invisible while it still
     * exists and follows its target on the server.
     */
    @Inject(
            method = "render(Lcom/dragonminez/common/init/entities/ki/KiBarrierEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void betterki$hide(KiBarrierEntity shield, float yaw, float partialTick,
                               PoseStack pose, MultiBufferSource buffers,
                               int light, CallbackInfo ci) {
        if (((NativeShieldState) shield).betterki$shieldHidden()) ci.cancel();
    }

    /**
     * Unmanaged barriers fall through to the original scale logic.
     */
    @Inject(method = "resolveAnchorModelScale", at = @At("HEAD"), cancellable = true)
    private static void betterki$scale(KiBarrierEntity shield, CallbackInfoReturnable<Float> cir) {
        NativeShieldState state = (NativeShieldState) shield;
        if (state.betterki$shieldManaged()) cir.setReturnValue(state.betterki$shieldScale());
    }
}
