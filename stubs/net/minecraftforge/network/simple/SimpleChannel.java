// Stand-in for Forge's SimpleChannel: messages are really encoded into a FriendlyByteBuf (index byte
// first), decoded into a fresh message and handed to the registered handler in this same process.
// Client-bound sends go to each target player (context sender null); server-bound sends are handled
// as sent by the static clientSender, which the runner or a test sets to the "client" player.
// Every delivery is recorded as (player, direction, decoded message).
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    public static volatile ServerPlayer clientSender;

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final List<Delivery> deliveries = new ArrayList<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
            throw new IllegalStateException("Channel " + name + " refuses its own protocol version " + version);
        }
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(type, index, direction);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.getPlayers()) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, player, null);
        }
    }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = clientSender;
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender, sender);
    }

    /**
     * Forge's SimpleChannel has no such record; this is a copy of the deliveries so far, and
     * clearDeliveries empties it.
     */
    public List<Delivery> getDeliveries() {
        synchronized (deliveries) {
            return List.copyOf(deliveries);
        }
    }

    public void clearDeliveries() {
        synchronized (deliveries) {
            deliveries.clear();
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer player, ServerPlayer sender) {
        Message<M> sent = (Message<M>) byType.get(message.getClass());
        if (sent == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.writeByte(sent.index);
        sent.encoder.accept(message, buffer);
        Message<?> received = byIndex.get(buffer.readByte() & 0xFF);
        if (received.direction != direction) {
            throw new IllegalStateException("Message " + received.type.getName() + " on channel " + name + " registered for " + received.direction + " but sent " + direction);
        }
        receive(received, buffer, direction, player, sender);
    }

    private <M> void receive(Message<M> received, FriendlyByteBuf buffer, NetworkDirection direction, ServerPlayer player, ServerPlayer sender) {
        M decoded = received.decoder.apply(buffer);
        synchronized (deliveries) {
            deliveries.add(new Delivery(player, direction, decoded));
        }
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        received.consumer.accept(decoded, () -> context);
    }

    public record Delivery(ServerPlayer player, NetworkDirection direction, Object message) {
    }

    private record Message<M>(Class<M> type, int index, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(Class<M> type, int index, NetworkDirection direction) {
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * The stub calls the consumer at once on the sending thread, inside send or sendToServer;
         * Forge's consumerMainThread queues it on the main thread and marks the packet handled
         * itself.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName() + " on channel " + name + " needs an encoder, a decoder and a consumer");
            }
            Message<M> message = new Message<>(type, index, direction, encoder, decoder, consumer);
            byType.put(type, message);
            byIndex.put(index, message);
        }
    }
}
