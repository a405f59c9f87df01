/*
 * Sends a player's donation-mode choice from client to server over a channel that accepts only
 * protocol "1" on both sides. init must run before select is used: it registers Choice as message
 * 0, encoded as a single boolean, and hands each choice to FullKiDonation.select on the server
 * main thread.
 */
package de.sylaria.dmzbetterkiattacks.donation;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class DonationNetwork {
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("dmzbetterkiattacks", "donation"), () -> "1", v -> v.equals("1"), v -> v.equals("1"));
    private DonationNetwork() {}
    public static void init() {
        CHANNEL.messageBuilder(Choice.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> b.writeBoolean(m.enabled))
                .decoder(b -> new Choice(b.readBoolean()))
                .consumerMainThread((m, c) -> {
                    ServerPlayer player = c.get().getSender();
                    // A choice with no sending player is ignored but still marked handled.
                    if (player != null) FullKiDonation.select(player, m.enabled);
                    c.get().setPacketHandled(true);
                }).add();
    }
    public static void select(boolean enabled) { CHANNEL.sendToServer(new Choice(enabled)); }
    /**
     * Payload holding only whether donation mode should be on.
     */
    private record Choice(boolean enabled) {}
}
