package de.sylaria.dmzbetterkiattacks.mixin;

import de.sylaria.dmzbetterkiattacks.clash.ClashInputRouter;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.dragonminez.common.combat.clash.BeamClashManager", remap = false)
public abstract class ModernClashInputMixin {
    /**
     * Lets the router claim a clash press first; unclaimed presses keep
     * DMZ's own handling.
     */
    @Inject(method = "handlePlayerPress(Lnet/minecraft/server/level/ServerPlayer;FF)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private static void betterki$press(ServerPlayer actor, float clientClock, float clientMarker,
                                       CallbackInfo callback) {
        // A true result cancels DMZ's handler. Otherwise the clock and marker reach it as received.
        if (ClashInputRouter.press(actor, clientClock, clientMarker)) callback.cancel();
    }
}
