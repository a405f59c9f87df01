// Stand-in for the host mod's StatsEvents: the host's stats event handlers, which the stand-in does not run.
package com.dragonminez.server.events.players;

public final class StatsEvents {
    private StatsEvents() {
    }
}
