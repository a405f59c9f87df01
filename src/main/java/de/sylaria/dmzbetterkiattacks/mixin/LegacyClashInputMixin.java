/*
 * Passes `BeamClashManager.handlePlayerPress` to `ClashInputRouter.press` with both extra
 * arguments set to 0; the explicit descriptor pins this overload.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import de.sylaria.dmzbetterkiattacks.clash.ClashInputRouter;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.dragonminez.common.combat.clash.BeamClashManager", remap = false)
public abstract class LegacyClashInputMixin {
    @Inject(
            method = "handlePlayerPress(Lnet/minecraft/server/level/ServerPlayer;)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1
    )
    private static void betterki$press(ServerPlayer player, CallbackInfo ci) {
        // The original handler is skipped only when the router returns true; otherwise it runs as
        // normal.
        if (ClashInputRouter.press(player, 0F, 0F)) ci.cancel();
    }
}
