// Stand-in for the host mod's InstantTransmissionTravelToPlayerC2S: Instant Transmission to another player; refused while the sender is stunned.
package com.dragonminez.common.network.C2S;

import java.util.UUID;
import java.util.function.Supplier;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * The target is looked up by UUID only in the sender's current server level, and if it is absent
 * there or the sender is stunned, nothing moves.
 */
public class InstantTransmissionTravelToPlayerC2S {
    private final UUID target;

    public InstantTransmissionTravelToPlayerC2S(UUID target) {
        this.target = target;
    }

    public static void handle(InstantTransmissionTravelToPlayerC2S msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer sender = ctx.get().getSender();
        if (sender != null) msg.handle(sender);
        ctx.get().setPacketHandled(true);
    }

    private void handle(ServerPlayer sender) {
        StatsProvider.get(StatsCapability.INSTANCE, sender).ifPresent(data -> {
            if (data.getStatus().isStunned()) return;
            Entity destination = sender.m_284548_().m_8791_(target);
            if (destination != null) sender.m_146884_(destination.m_20182_());
        });
    }
}
