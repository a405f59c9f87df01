/*
 * Rewrites the isITKeyDown local inside ClientStatsEvents' onClientTick lambda so the instant
 * transmission key can count as pressed during a client-side stun. Both lambda names are listed so
 * whichever one exists is matched, while require = 1 and allow = 1 demand exactly one injection.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.client.util.KeyBinds;
import com.dragonminez.common.stats.StatsData;

import de.sylaria.dmzbetterkiattacks.OutputNetwork;
import de.sylaria.dmzbetterkiattacks.mixin.compat.dmz22.SharingStatusAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(targets = "com.dragonminez.client.events.ClientStatsEvents", remap = false)
public abstract class ClientTeleportStunMixin {

    @ModifyVariable(method = {
            "lambda$onClientTick$3(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/player/LocalPlayer;Lcom/dragonminez/common/stats/StatsData;)V",
            "lambda$onClientTick$4(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/player/LocalPlayer;Lcom/dragonminez/common/stats/StatsData;)V"
    }, at = @At("STORE"), name = "isITKeyDown", require = 1, allow = 1)
    private static boolean betterki$authorizedTeleportKey(boolean original,
            Minecraft minecraft, LocalPlayer player, StatsData data) {
        // The native value always wins. Otherwise the key counts as down only when stun ticks
        // remain, OutputNetwork.clientStunTeleportAllowed is set, the player is not sharing ki,
        // and KeyBinds.INSTANT_TRANSMISSION.m_90857_() returns true. A status object that does not
        // implement SharingStatusAccessor is treated as not sharing.
        return original || (OutputNetwork.clientStunTicks > 0
                && OutputNetwork.clientStunTeleportAllowed
                && (!(data.getStatus() instanceof SharingStatusAccessor sharing)
                || !sharing.betterki$isSharingKi())
                && KeyBinds.INSTANT_TRANSMISSION.m_90857_());
    }
}
