/*
 * Holds the follow-up token that the server offers and sends it back on a fresh key press while
 * the window lasts. window stores the token and the game time it ends. Each client tick drops the
 * token after that time and sends on the press edge. The token is not cleared after sending, so
 * every new press inside the window sends again.
 */
package de.sylaria.dmzbetterkiattacks.client;

import de.sylaria.dmzbetterkiattacks.tribeam.LegacyNeoNetwork;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds the follow-up token for a limited number of ticks and sends it on a fresh attack-key press while the window is open.
 */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks", value = Dist.CLIENT)
public final class LegacyNeoClient {
    private static UUID token;
    private static long until;
    private static boolean held;

    public static void window(UUID next, int ticks) {
        Minecraft minecraft = Minecraft.m_91087_();
        // A non-positive tick count closes the window straight away.
        token = ticks > 0 ? next : null;
        // The window is limited to 0–60 ticks, so asking for 100 ticks gives 60. With no level,
        // until is 0.
        until = minecraft.f_91073_ == null ? 0 : minecraft.f_91073_.m_46467_() + Math.max(0, Math.min(60, ticks));
        // Closing the window also hides the HUD counter by calling show with zero duration and
        // zero remaining.
        if (ticks <= 0) NeoFollowUpHud.show(0, 0);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        boolean down = minecraft.f_91066_.f_92095_.m_90857_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            // held still follows the key here, so a key already down when a level appears is not
            // taken as a new press.
            token = null; until = 0; held = down;
            return;
        }
        // The token expires only once game time passes until, so the tick at until still counts.
        if (token != null && minecraft.f_91073_.m_46467_() > until) token = null;
        // Edge-detect the attack key so a held button sends only once.
        if (token != null && minecraft.f_91080_ == null && down && !held)
            LegacyNeoNetwork.press(token);
        // Recording the key state on every tick is what lets the next tick detect a fresh press.
        held = down;
    }

    @SubscribeEvent
    public static void disconnected(ClientPlayerNetworkEvent.LoggingOut event) { token = null; until = 0; held = false; }
}
