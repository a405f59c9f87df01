// Stand-in for Forge's NetworkRegistry: creates simple channels and keeps them by name
// ("namespace:path") so tests and the host runner can find them.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<String, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String key = name.toString();
        if (CHANNELS.containsKey(key)) {
            throw new IllegalArgumentException("Network channel " + key + " already registered.");
        }
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.put(key, channel);
        return channel;
    }

    /**
     * Forge's NetworkRegistry has no such public lookup; this stub keeps each channel under its
     * "namespace:path" string for it.
     */
    public static synchronized SimpleChannel getChannel(String name) {
        return CHANNELS.get(name);
    }

    public static synchronized Map<String, SimpleChannel> getChannels() {
        return Map.copyOf(CHANNELS);
    }
}
