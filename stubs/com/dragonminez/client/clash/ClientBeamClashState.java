// Stand-in for the host mod's ClientBeamClashState: whether the client shows a beam clash; clear() resets it.
package com.dragonminez.client.clash;

public final class ClientBeamClashState {
    private static boolean active;

    private ClientBeamClashState() {}

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        ClientBeamClashState.active = active;
    }

    public static void clear() {
        active = false;
    }
}
