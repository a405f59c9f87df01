// Stand-in for Minecraft's SynchedEntityData: a working per-entity store of values keyed by accessors.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
    }

    /**
     * One global counter numbers every accessor, where Minecraft numbers them per entity class.
     */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
        values.put(key.id(), key.serializer().cast(value));
    }

    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Entity data " + key.id() + " was never defined");
        return key.serializer().cast(values.get(key.id()));
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Entity data " + key.id() + " was never defined");
        // Unlike Minecraft, a changed value here neither marks itself dirty nor calls the entity's
        // onSyncedDataUpdated.
        values.put(key.id(), key.serializer().cast(value));
    }

    // A value as sent to clients; nothing here reads it back.
    public record DataValue<T>() {
        public static <T> DataValue<T> m_252847_(EntityDataAccessor<T> key, T value) {
            return new DataValue<>();
        }
    }
}
