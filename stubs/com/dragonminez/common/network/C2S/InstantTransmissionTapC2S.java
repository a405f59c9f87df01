// Stand-in for the host mod's InstantTransmissionTapC2S: a short Instant Transmission hop ahead; refused while the player is stunned.
package com.dragonminez.common.network.C2S;

import java.util.function.Supplier;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Moves the sender five blocks along its look direction, but a stunned player or one without stats
 * stays put.
 */
public class InstantTransmissionTapC2S {
    private static final double DISTANCE = 5.0;

    public static void handle(InstantTransmissionTapC2S msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer sender = ctx.get().getSender();
        if (sender != null) {
            StatsProvider.get(StatsCapability.INSTANCE, sender).ifPresent(data -> {
                if (data.getStatus().isStunned()) return;
                sender.m_146884_(sender.m_20182_().m_82549_(sender.m_20154_().m_82490_(DISTANCE)));
            });
        }
        ctx.get().setPacketHandled(true);
    }
}
