/*
 * Per-player clash meter: tick advances it by game tick, press judges a client press, sync pushes
 * state to that player and close ends it.
 */
package de.sylaria.dmzbetterkiattacks.clash;

public interface NativeClashMeter {
    void tick(long gameTick);
    boolean press(float clientClock, float clientMarker);
    void sync(float advantage, int selfColor, int foeColor, int opponentId, double x, double y, double z);
    void close();
}
