// Stand-in for Minecraft's ServerChunkCache: records chunk tickets (expiring after their type's lifespan).
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value, boolean forceTicks) {}

    private final ServerLevel level;
    // Each ticket with the game time it was last added at.
    private final Map<Ticket, Long> tickets = new LinkedHashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        tickets.put(new Ticket(type, pos, distance, value, forceTicks), level.m_46467_());
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        tickets.remove(new Ticket(type, pos, distance, value, forceTicks));
    }

    public List<Ticket> tickets() {
        return List.copyOf(tickets.keySet());
    }

    // Sending to the players that track the entity is the real server's networking; nothing here reads it.
    public void m_8394_(Entity entity, Packet<?> packet) {
    }

    void tick() {
        long now = level.m_46467_();
        tickets.entrySet().removeIf(entry -> entry.getKey().type().lifespan > 0
                && now - entry.getValue() > entry.getKey().type().lifespan);
    }
}
