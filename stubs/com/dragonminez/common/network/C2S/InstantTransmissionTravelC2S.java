// Stand-in for the host mod's InstantTransmissionTravelC2S: Instant Transmission to a position; refused while the player is stunned.
package com.dragonminez.common.network.C2S;

import java.util.function.Supplier;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Teleports the sender to the given position unless it is stunned or has no stats, and the packet
 * counts as handled either way.
 */
public class InstantTransmissionTravelC2S {
    private final Vec3 destination;

    public InstantTransmissionTravelC2S(Vec3 destination) {
        this.destination = destination;
    }

    public static void handle(InstantTransmissionTravelC2S msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer sender = ctx.get().getSender();
        if (sender != null) msg.handle(sender);
        ctx.get().setPacketHandled(true);
    }

    private void handle(ServerPlayer sender) {
        StatsProvider.get(StatsCapability.INSTANCE, sender).ifPresent(data -> {
            if (data.getStatus().isStunned()) return;
            sender.m_146884_(destination);
        });
    }
}
