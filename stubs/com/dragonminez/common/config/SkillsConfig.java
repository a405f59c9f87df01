// Stand-in for the host mod's SkillsConfig: the Ki skills, their costs and which master offers which skills.
package com.dragonminez.common.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkillsConfig {
    private final List<String> kiSkills = new ArrayList<>();
    private final Map<String, SkillCosts> skills = new HashMap<>();
    private final Map<String, List<String>> skillOfferings = new HashMap<>();

    public List<String> getKiSkills() {
        return kiSkills;
    }

    public Map<String, SkillCosts> getSkills() {
        return skills;
    }

    public Map<String, List<String>> getSkillOfferings() {
        return skillOfferings;
    }

    // The price per level and the races allowed to buy a skill.
    public static class SkillCosts {
        private final List<Integer> costs;
        private final List<String> races;

        public SkillCosts(List<Integer> costs, List<String> races) {
            this.costs = costs;
            this.races = races;
        }
    }
}
