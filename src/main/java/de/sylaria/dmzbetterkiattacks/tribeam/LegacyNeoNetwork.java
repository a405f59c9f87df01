/*
 * Carries the follow-up handshake for the legacy Neo technique over one Forge SimpleChannel. The
 * server opens a window on the client with a token and a tick count, and it pushes HUD counts. The
 * client answers a press by sending the token back, and LegacyNeoTriBeam.request checks that
 * token. init() registers the three message ids, 0 to 2, so it has to run before any of the send
 * helpers is used.
 */
package de.sylaria.dmzbetterkiattacks.tribeam;

import de.sylaria.dmzbetterkiattacks.client.LegacyNeoClient;
import de.sylaria.dmzbetterkiattacks.client.NeoFollowUpHud;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class LegacyNeoNetwork {
    /**
     * Both acceptance predicates require exactly "2", so a peer that reports any other version
     * string is refused at connection.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("dmzbetterkiattacks", "legacy_neo"), () -> "2", version -> "2".equals(version), version -> "2".equals(version));
    /**
     * Payload records. Each decoder must read its fields in the same order as the matching encoder
     * writes them, or every later field is misread.
     */
    private record Window(UUID token, int ticks) {}
    private record Press(UUID token) {}
    private record Hud(int ticks, int remaining) {}

    public static void init() {
        // Id 0, server to client. The client call is wrapped in DistExecutor so the client-only
        // class is never touched on a dedicated server, and the packet is marked handled on either
        // side.
        CHANNEL.messageBuilder(Window.class, 0, NetworkDirection.PLAY_TO_CLIENT).encoder((msg, buf) -> buf.m_130077_(msg.token()).m_130130_(msg.ticks())).decoder(buf -> new Window(buf.m_130259_(), buf.m_130242_())).consumerMainThread((msg, ctx) -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LegacyNeoClient.window(msg.token(), msg.ticks()));
            ctx.get().setPacketHandled(true);
        }).add();
        // Id 1, client to server. Packets with no player sender are dropped here, and request()
        // rejects any stale or wrong token.
        CHANNEL.messageBuilder(Press.class, 1, NetworkDirection.PLAY_TO_SERVER).encoder((msg, buf) -> buf.m_130077_(msg.token())).decoder(buf -> new Press(buf.m_130259_())).consumerMainThread((msg, ctx) -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) LegacyNeoTriBeam.request(sender, msg.token());
            ctx.get().setPacketHandled(true);
        }).add();
        // Id 2 carries the window length and how many follow-ups the chain still allows, for
        // example 60 and 3 after a fresh Neo shot.
        CHANNEL.messageBuilder(Hud.class, 2, NetworkDirection.PLAY_TO_CLIENT).encoder((msg, buf) -> buf.m_130130_(msg.ticks()).m_130130_(msg.remaining())).decoder(buf -> new Hud(buf.m_130242_(), buf.m_130242_())).consumerMainThread((msg, ctx) -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NeoFollowUpHud.show(msg.ticks(), msg.remaining()));
            ctx.get().setPacketHandled(true);
        }).add();
    }
    /**
     * window and hud are addressed to a single player. press is the only helper meant for the
     * client side.
     */
    public static void window(ServerPlayer player, UUID token, int ticks) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Window(token, ticks)); }
    public static void press(UUID token) { CHANNEL.sendToServer(new Press(token)); }
    public static void hud(ServerPlayer player, int ticks, int remaining) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Hud(ticks, remaining)); }
}
