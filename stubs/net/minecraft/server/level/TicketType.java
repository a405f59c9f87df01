// Stand-in for Minecraft's TicketType: a named kind of chunk ticket with a lifespan in ticks (0 = no expiry).
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    private final String name;
    final long lifespan;

    private TicketType(String name, long lifespan) {
        this.name = name;
        this.lifespan = lifespan;
    }

    public static <T> TicketType<T> m_9465_(String name, Comparator<? super T> comparator, int lifespan) {
        return new TicketType<>(name, lifespan);
    }

    @Override
    public String toString() {
        return name;
    }
}
