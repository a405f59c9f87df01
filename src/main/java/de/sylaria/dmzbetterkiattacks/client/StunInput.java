/*
 * While OutputNetwork.clientStunTicks is positive, every movement input update is cleared and
 * m_6858_(false) is called on the entity. Each client tick counts the stun down, but never below
 * 1. Logout clears the beam clash state and resets the stun and related flags.
 */
package de.sylaria.dmzbetterkiattacks.client;

import com.dragonminez.client.clash.ClientBeamClashState;

import de.sylaria.dmzbetterkiattacks.OutputNetwork;

import net.minecraft.client.player.Input;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Clears the local player's movement input while the client-side stun counter is active, and resets the client
 * clash and stun state on logout.
 */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks", value = Dist.CLIENT)
public final class StunInput {
    @SubscribeEvent
    public static void input(MovementInputUpdateEvent e) {
        if (OutputNetwork.clientStunTicks <= 0) return;
        Input input = e.getInput();
        input.f_108566_ = 0f;
        input.f_108567_ = 0f;
        input.f_108572_ = false;
        input.f_108571_ = false;
        input.f_108570_ = false;
        input.f_108569_ = false;
        input.f_108568_ = false;
        e.getEntity().m_6858_(false);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase == TickEvent.Phase.END && OutputNetwork.clientStunTicks > 1) {
            // Decrements stop at 1, so input stays blocked until the counter is set to 0, for
            // example by logout.
            OutputNetwork.clientStunTicks--;
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
        ClientBeamClashState.clear();
        OutputNetwork.clientStunTicks = 0;
        OutputNetwork.clientChargingMovement = false;
        OutputNetwork.clientStunTeleportAllowed = false;
    }
}
