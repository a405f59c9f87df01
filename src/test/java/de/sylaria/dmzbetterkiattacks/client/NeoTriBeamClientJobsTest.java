/*
 * Tests the Neo Tri-Beam client side by posting Forge events into the shared Minecraft instance
 * and checking what reaches the network channel, the HUD or the mesh cache. The enter helper puts
 * a new ClientLevel and LocalPlayer into that instance. LegacyNeoNetwork.window and hud then
 * deliver the messages that open a press window or start a HUD count. Tick, render, logout and
 * reload events follow, and presses counts the Press messages sent back to the server. The
 * Minecraft singleton, the channel's delivery log and the mesh cache all outlive a single test, so
 * each test uses fresh tokens and leaves the attack key released.
 */
package de.sylaria.dmzbetterkiattacks.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import de.sylaria.dmzbetterkiattacks.tribeam.LegacyNeoNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import runner.Host;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class NeoTriBeamClientJobsTest {
    /**
     * Resets the shared client state each test depends on: f_91080_ is nulled (the tests later set
     * it to a Screen to block input) and f_92062_ is false (setting it true hides the HUD). The
     * 427 by 240 window and 6 px glyphs fix the fill rectangle the HUD test asserts.
     */
    static ClientLevel enter(ServerPlayer player) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = new ClientLevel();
        minecraft.f_91073_ = level;
        minecraft.f_91074_ = new LocalPlayer(level, player.name());
        minecraft.f_91080_ = null;
        minecraft.f_91066_.f_92062_ = false;
        minecraft.setWindow(new Window(427, 240));
        minecraft.f_91062_.setGlyphWidth(6);
        return level;
    }

    static SimpleChannel channel() { return NetworkRegistry.getChannels().get("dmzbetterkiattacks:legacy_neo"); }

    /**
     * Counts only client-to-server deliveries whose message prints as Press with this token. The
     * delivery log is never cleared, so the count is cumulative within a test, and a fresh random
     * token keeps earlier tests from adding to it.
     */
    static long presses(UUID token) {
        return channel().getDeliveries().stream().filter(d -> d.direction() == NetworkDirection.PLAY_TO_SERVER)
                .filter(d -> d.message().toString().equals("Press[token=" + token + "]")).count();
    }

    /**
     * Sets the key state, then posts one END-phase client tick. The tests expect a press to send
     * only on an up-to-down change, which is why a tick(false) comes before each counted press.
     */
    static void tick(boolean attackDown) {
        Minecraft.m_91087_().f_91066_.f_92095_.setDown(attackDown);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Each call draws a fresh frame and returns only its texts, so an empty list means the HUD
     * drew nothing on that frame.
     */
    static List<String> hud() {
        GuiGraphics gui = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
        return gui.texts().stream().map(GuiGraphics.Text::text).toList();
    }

    @Test
    void windowMessageLetsEachFreshAttackPressSendTheTokenUntilItLapses() {
        ServerPlayer player = Host.join("NeoKrillin", 0);
        ClientLevel level = enter(player);
        SimpleChannel.clientSender = player;
        // Starts with the key up so the first tick(true) after the window opens counts as a fresh
        // press.
        tick(false);
        UUID token = UUID.randomUUID();
        // Asks for 100 ticks, but the checks at game times 60 and 61 show the client keeps it to
        // 60.
        LegacyNeoNetwork.window(player, token, 100);
        tick(true);
        // The second down with no release in between is not a new press.
        tick(true);
        assertEquals(1, presses(token), "a held key sends once");
        Minecraft.m_91087_().f_91080_ = new Screen();
        // The release and the next press both happen while the screen is open, so the token is not
        // sent.
        tick(false);
        tick(true);
        assertEquals(1, presses(token), "no press while a screen is open");
        Minecraft.m_91087_().f_91080_ = null;
        // Releases with no screen so the press at game time 60 is fresh and is allowed through.
        tick(false);
        level.setGameTime(60);
        tick(true);
        assertEquals(2, presses(token), "the window is clamped to 60 ticks and includes its last one");
        tick(false);
        // One tick past the window, a fresh press sends nothing.
        level.setGameTime(61);
        tick(true);
        assertEquals(2, presses(token));

        UUID next = UUID.randomUUID();
        LegacyNeoNetwork.window(player, next, 20);
        // The logout arrives before any press, so the new token never goes out.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        tick(false);
        tick(true);
        assertEquals(0, presses(next), "logging out drops the token");
        // Leaves the key up for the next test, which uses the same Minecraft instance.
        tick(false);
    }

    @Test
    void hudKeepsItsCountBehindScreensAndHidesOnExpiryOrAnotherLevel() {
        ServerPlayer player = Host.join("NeoYamcha", 0);
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = enter(player);
        // With a duration of 10, a count started at game time 100 still draws at 109 and is gone
        // at 110.
        level.setGameTime(100);
        LegacyNeoNetwork.hud(player, 10, 3);
        // Renders directly rather than through hud() so the texts and the fills come from the same
        // frame.
        GuiGraphics gui = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
        assertEquals(List.of("Neo Tri-Beam", "Follow-ups left: 3"), gui.texts().stream().map(GuiGraphics.Text::text).toList());
        // 18 glyphs of 6 px plus 12 padding, 105 px above the 240 px window's bottom
        assertEquals(List.of(new GuiGraphics.Fill(8, 135, 128, 161, 0xA0101820)), gui.fills());

        minecraft.f_91080_ = new Screen();
        assertEquals(List.of(), hud());
        minecraft.f_91080_ = null;
        // A screen or f_92062_ only hides the frame; the check at 109 shows the count is still
        // held afterwards.
        minecraft.f_91066_.f_92062_ = true;
        assertEquals(List.of(), hud());
        minecraft.f_91066_.f_92062_ = false;
        level.setGameTime(109);
        assertEquals(2, hud().size(), "the count survives hidden frames");
        level.setGameTime(110);
        assertEquals(List.of(), hud());
        // Rewinding time does not bring the count back, so expiry discards the state instead of
        // only hiding it.
        level.setGameTime(100);
        assertEquals(List.of(), hud(), "an expired count stays cleared");

        LegacyNeoNetwork.hud(player, 10, 3);
        // Drawing once under a different ClientLevel is enough to drop the count, even after the
        // original level is restored.
        minecraft.f_91073_ = new ClientLevel();
        assertEquals(List.of(), hud());
        minecraft.f_91073_ = level;
        assertEquals(List.of(), hud(), "another level clears the count for good");

        LegacyNeoNetwork.hud(player, 10, 3);
        // A window of 0 ticks arriving while the count is live also clears the HUD.
        LegacyNeoNetwork.window(player, UUID.randomUUID(), 0);
        assertEquals(List.of(), hud(), "a closing window hides the HUD");
    }

    @Test
    void meshIsATriangularPrismBuiltOnceAndRebuiltAfterAResourceReload() {
        Host.up();
        RegisterClientReloadListenersEvent event = new RegisterClientReloadListenersEvent();
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
        // The first reload is passed a null resource manager. After it, two get calls return the
        // same buffer, so the mesh is cached.
        event.getListeners().forEach(l -> l.onResourceManagerReload(null));
        VertexBuffer mesh = LegacyNeoMesh.get();
        assertSame(mesh, LegacyNeoMesh.get());
        BufferBuilder.RenderedBuffer data = mesh.uploaded();
        assertEquals(VertexFormat.Mode.QUADS, data.mode());
        // Quad mode with 36 vertices is nine quads.
        assertEquals(36, data.vertexCount());
        for (BufferBuilder.Vertex v : data.vertices()) {
            assertTrue(v.z() == 0 || v.z() == 1);
            double r = Math.hypot(v.x(), v.y());
            // Every vertex lies on the prism's axis or on the unit circle around it.
            assertTrue(Math.abs(r) < 1e-6 || Math.abs(r - 1) < 1e-6, v.toString());
            if (v.normalZ() != 0) assertEquals(v.z() == 0 ? -1 : 1, v.normalZ());
        }
        assertTrue(data.vertices().stream().anyMatch(v -> Math.abs(v.y() - 1) < 1e-6), "apex up");
        // Each cap winds counter-clockwise seen from outside, so culling keeps the ends closed.
        for (int q = 0; q < 36; q += 4) {
            BufferBuilder.Vertex c = data.vertices().get(q), a = data.vertices().get(q + 1), b = data.vertices().get(q + 2);
            if (c.normalZ() == 0) continue;
            // This is the z component of (a - c) × (b - c), which is positive when c, a, b turn
            // counter-clockwise in the xy plane. For example, c=(0,0), a=(1,0), b=(0,1) gives 1·1
            // − 0·0 = 1. The z=0 cap is seen from −z, which mirrors the turn, so it must be
            // negative there.
            double turn = (a.x() - c.x()) * (b.y() - c.y()) - (a.y() - c.y()) * (b.x() - c.x());
            assertTrue(turn * c.normalZ() > 0, "cap faces out at " + c);
        }
        // A second reload closes the cached buffer, and the next get builds a new 36-vertex one.
        event.getListeners().forEach(l -> l.onResourceManagerReload(null));
        assertTrue(mesh.isClosed());
        VertexBuffer rebuilt = LegacyNeoMesh.get();
        assertNotSame(mesh, rebuilt);
        assertEquals(36, rebuilt.uploaded().vertexCount());
    }
}
