/*
 * Carries shatter events from server to client over one simple channel. send delivers a State to
 * one player, and the client hands it to ShatterVisuals.receive on its main thread. init must
 * register the message before the first send.
 */
package de.sylaria.dmzbetterkiattacks.shatter;

import de.sylaria.dmzbetterkiattacks.client.ShatterVisuals;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ShatterNetwork {
    /**
     * Client and server both accept only version "1", so a peer with a different or absent channel
     * version is refused.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("dmzbetterkiattacks", "shatter"), () -> "1",
            v -> "1".equals(v), v -> "1".equals(v));

    public record State(Vec3 position, int duration, int radius, long seed) {
    }

    public static void init() {
        CHANNEL.messageBuilder(State.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.writeDouble(m.position().f_82479_);
                    b.writeDouble(m.position().f_82480_);
                    b.writeDouble(m.position().f_82481_);
                    b.m_130130_(m.duration());
                    b.m_130130_(m.radius());
                    b.writeLong(m.seed());
                })
                .decoder(b -> new State(new Vec3(b.readDouble(), b.readDouble(), b.readDouble()),
                        b.m_130242_(), b.m_130242_(), b.readLong()))
                .consumerMainThread((m, c) -> {
                    // DistExecutor keeps the client visuals class from being loaded on a dedicated
                    // server.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ShatterVisuals.receive(m));
                    c.get().setPacketHandled(true);
                }).add();
    }

    public static void send(ServerPlayer p, State s) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), s);
    }
}
