/*
 * Hooks Character Slots' transient-state cleaner so CharacterProfiles.beforeRestore runs for the
 * player at the start of clearFor, before any of its own cleanup. The target comes from an
 * optional mod, and require = 1 makes the injection mandatory.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import de.sylaria.dmzbetterkiattacks.CharacterProfiles;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Runs the profile pre-restore step before Character Slots clears transient state. */
@Pseudo @Mixin(targets = "com.inmopx.dmzcharacterslots.compat.dragonminez.DmzTransientStateCleaner",
        remap = false)
public abstract class CharacterSwitchCleanupMixin {
    @Inject(method = "clearFor", at = @At("HEAD"), require = 1)
    private static void before(ServerPlayer player, CallbackInfo ci) {
        CharacterProfiles.beforeRestore(player);
    }
}
