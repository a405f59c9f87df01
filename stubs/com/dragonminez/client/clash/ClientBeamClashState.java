// Stand-in for the host mod's ClientBeamClashState: clear() ends the client's beam clash view; the host's clash HUD is not rebuilt.
package com.dragonminez.client.clash;

public final class ClientBeamClashState {
    private ClientBeamClashState() {}

    public static void clear() {}
}
