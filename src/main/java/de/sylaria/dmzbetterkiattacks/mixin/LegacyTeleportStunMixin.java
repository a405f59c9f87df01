/*
 * Cancels the server-side handlers of three instant transmission packets at their head when the
 * no-teleport setting is on and the sending player is stunned, so none of their travel work runs.
 * When the setting is off or the player is not stunned, the packet is handled unchanged.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.StatsData;

import de.sylaria.dmzbetterkiattacks.CombatPenalties;
import de.sylaria.dmzbetterkiattacks.ExpansionConfig;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {
        "com.dragonminez.common.network.C2S.InstantTransmissionTapC2S",
        "com.dragonminez.common.network.C2S.InstantTransmissionTravelC2S",
        "com.dragonminez.common.network.C2S.InstantTransmissionTravelToPlayerC2S"
}, remap = false)
public abstract class LegacyTeleportStunMixin {
    // Two lambda names are listed so the injector can match whichever numbering each packet class
    // uses for its handler.
    @Inject(method = {
            "lambda$handle$1(Lnet/minecraft/server/level/ServerPlayer;"
                    + "Lcom/dragonminez/common/stats/StatsData;)V",
            "lambda$handle$0(Lnet/minecraft/server/level/ServerPlayer;"
                    + "Lcom/dragonminez/common/stats/StatsData;)V"
    }, at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void betterki$legacyTeleport(ServerPlayer player, StatsData stats, CallbackInfo ci) {
        // The setting is read first, so the stun check runs only when the rule is enabled.
        if (ExpansionConfig.NO_TELEPORT.get() && CombatPenalties.stunned(player)) {
            ci.cancel();
        }
    }
}
