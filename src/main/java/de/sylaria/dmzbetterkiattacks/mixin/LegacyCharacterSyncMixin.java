/*
 * Replaces `DmzClientSyncBridge.sendAll` from another mod with a single full `StatsSyncS2C`
 * snapshot. `@Pseudo` lets the mixin target a class that may not be present without causing an
 * error.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.StatsSyncS2C;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.inmopx.dmzcharacterslots.compat.dragonminez.DmzClientSyncBridge", remap = false)
public abstract class LegacyCharacterSyncMixin {
    @Inject(method = "sendAll", at = @At("HEAD"), cancellable = true)
    private static void legacyFullSnapshot(ServerPlayer player, CallbackInfo ci) {
        // The packet goes to everyone tracking the player as well as the player, and cancelling
        // skips the bridge's own sending.
        NetworkHandler.sendToTrackingEntityAndSelf(new StatsSyncS2C(player), player);
        ci.cancel();
    }
}
