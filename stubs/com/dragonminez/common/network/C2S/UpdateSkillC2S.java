// Stand-in for the host mod's UpdateSkillC2S: a request to act on one of the player's skills.
package com.dragonminez.common.network.C2S;

public class UpdateSkillC2S {
    public enum SkillAction { PURCHASE }

    private final String skillName;
    private final SkillAction action;

    public UpdateSkillC2S(String skillName, SkillAction action) {
        this.skillName = skillName;
        this.action = action;
    }
}
