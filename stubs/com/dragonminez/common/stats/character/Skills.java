// Stand-in for the host mod's skill store: skill levels by name as set on it.
package com.dragonminez.common.stats.character;

import java.util.HashMap;
import java.util.Map;

public class Skills {
    private final Map<String, Integer> levels = new HashMap<>();

    public int getSkillLevel(String skill) {
        return levels.getOrDefault(skill, 0);
    }

    public void setSkillLevel(String skill, int level) {
        levels.put(skill, level);
    }
}
