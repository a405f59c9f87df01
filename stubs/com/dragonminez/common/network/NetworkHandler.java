// Stand-in for the host mod's NetworkHandler: host packets are not sent anywhere; each send is kept in a list the tests can read.
package com.dragonminez.common.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class NetworkHandler {
    // One send: the message and the entity it went to.
    public record Delivery(Object message, Entity target) {
    }

    private static final List<Delivery> DELIVERIES = new ArrayList<>();

    private NetworkHandler() {
    }

    public static List<Delivery> deliveries() {
        return DELIVERIES;
    }

    public static <MSG> void sendToPlayer(MSG message, ServerPlayer player) {
        DELIVERIES.add(new Delivery(message, player));
    }

    public static <MSG> void sendToTrackingEntityAndSelf(MSG message, Entity entity) {
        DELIVERIES.add(new Delivery(message, entity));
    }
}
