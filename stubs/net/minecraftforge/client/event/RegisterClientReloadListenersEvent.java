// Stand-in for Forge's RegisterClientReloadListenersEvent: records the client resource reload listeners.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(ResourceManagerReloadListener listener) {
        listeners.add(listener);
    }

    /**
     * getListeners exists only here; Forge's event has no such getter.
     */
    public List<ResourceManagerReloadListener> getListeners() {
        return listeners;
    }
}
