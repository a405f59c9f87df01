// Stand-in for the host mod's cooldown store: remaining ticks by key as set on it.
package com.dragonminez.common.stats.character;

import java.util.HashMap;
import java.util.Map;

public class Cooldowns {
    private final Map<String, Integer> cooldowns = new HashMap<>();

    public int getCooldown(String key) {
        return cooldowns.getOrDefault(key, 0);
    }

    public void setCooldown(String key, int ticks) {
        cooldowns.put(key, ticks);
    }

    public void removeCooldown(String key) {
        cooldowns.remove(key);
    }
}
