// Stand-in for the host mod's ConfigManager: the loaded host configs this mod reads and edits.
package com.dragonminez.common.config;

public final class ConfigManager {
    private static final SkillsConfig SKILLS = new SkillsConfig();
    private static final TechniqueConfig TECHNIQUES = new TechniqueConfig();

    private ConfigManager() {
    }

    public static SkillsConfig getSkillsConfig() {
        return SKILLS;
    }

    public static TechniqueConfig getTechniqueConfig() {
        return TECHNIQUES;
    }
}
