/*
 * Makes BeamClashManager's isClashing(UUID) report true for any player that ClashInputRouter
 * tracks, without running the native check for them.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import de.sylaria.dmzbetterkiattacks.clash.ClashInputRouter;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports players tracked by ClashInputRouter as clashing. */
@Mixin(targets = "com.dragonminez.common.combat.clash.BeamClashManager", remap = false)
public abstract class ClashMembershipMixin {
    /**
     * The descriptor in the method selector pins the UUID overload, and require = 1 makes the
     * injection mandatory.
     */
    @Inject(method = "isClashing(Ljava/util/UUID;)Z", at = @At("HEAD"),
            cancellable = true, require = 1)
    private static void betterki$membership(UUID player, CallbackInfoReturnable<Boolean> ci) {
        // Otherwise the callback returns normally and the native isClashing result is used.
        if (ClashInputRouter.contains(player)) ci.setReturnValue(true);
    }
}
