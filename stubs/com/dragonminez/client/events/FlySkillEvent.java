// Stand-in for the host mod's FlySkillEvent: only the strike-clash hold flag the mod reads.
package com.dragonminez.client.events;

public final class FlySkillEvent {
    private static boolean strikeClashHeld;

    private FlySkillEvent() {}

    public static boolean isStrikeClashHeld() {
        return strikeClashHeld;
    }
}
