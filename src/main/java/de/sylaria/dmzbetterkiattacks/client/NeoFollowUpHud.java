/*
 * Draws a small panel counting the remaining follow-ups until a game-time deadline. show records
 * the level, the count and the end time. render checks these every frame and zeroes the count once
 * the window has closed. A new level, or any later show call, takes the place of the previous
 * window.
 */
package de.sylaria.dmzbetterkiattacks.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Shows the remaining follow-up count while the follow-up window is open. */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks", value = Dist.CLIENT)
public final class NeoFollowUpHud {
    private static Object level;
    private static long until;
    private static int remaining;

    public static void show(int durationTicks, int remainingFollowUps) {
        Minecraft minecraft = Minecraft.m_91087_();
        level = minecraft.f_91073_;
        // The count is floored at 0, and the duration is floored at 0 below, so a negative value
        // closes the window instead of extending it.
        remaining = Math.max(0, remainingFollowUps);
        until = minecraft.f_91073_ == null ? 0 : minecraft.f_91073_.m_46467_() + Math.max(0, durationTicks);
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Any of these cases ends the window for good: the count is zeroed, so the panel stays
        // hidden until the next show.
        if (minecraft.f_91073_ == null || minecraft.f_91073_ != level || minecraft.f_91074_ == null
                || !minecraft.f_91074_.m_6084_() || minecraft.f_91073_.m_46467_() >= until) { remaining = 0; return; }
        // Open screens and a hidden HUD only skip drawing, so the panel comes back if the window
        // is still open.
        if (remaining <= 0 || minecraft.f_91080_ != null || minecraft.f_91066_.f_92062_) return;

        MutableComponent title = Component.m_237115_("dmzbetterkiattacks.neo.hud.title");
        MutableComponent detail = Component.m_237110_("dmzbetterkiattacks.neo.hud.remaining", remaining);
        // Six pixels of padding on each side: with text widths 80 and 100 the panel is 112 wide
        // and its text is centered at x 64.
        int width = Math.max(minecraft.f_91062_.m_92852_(title), minecraft.f_91062_.m_92852_(detail)) + 12;
        // Left-aligned, 105 scaled pixels above the bottom edge.
        int x = 8, y = Math.max(4, minecraft.m_91268_().m_85446_() - 105);
        GuiGraphics gui = event.getGuiGraphics();
        // The panel is 26 pixels tall. The title row starts 4 pixels down and the count row 15
        // pixels down.
        gui.m_280509_(x, y, x + width, y + 26, 0xA0101820);
        gui.m_280653_(minecraft.f_91062_, title, x + width / 2, y + 4, 0x88DDFF);
        gui.m_280653_(minecraft.f_91062_, detail, x + width / 2, y + 15, 0xFFFFFF);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { level = null; remaining = 0; until = 0; }
}
