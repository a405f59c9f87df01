// Stand-in for Forge's ForgeRegistry: holds registered values by id (compared as "namespace:path").
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Stores values under the id's string form; registering an id a second time throws
 * IllegalArgumentException.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<String, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new LinkedHashMap<>();

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (values.containsKey(key.toString())) {
            throw new IllegalArgumentException("Duplicate registration " + key);
        }
        values.put(key.toString(), value);
        keys.put(value, key);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        return values.get(key.toString());
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return keys.get(value);
    }
}
