// Stand-in for the host mod's TickHandler: the host's per-tick technique charging, which the stand-in does not run.
package com.dragonminez.server.events.players;

public final class TickHandler {
    private TickHandler() {
    }
}
