/*
 * Exposes a suppressed flag plus setters for direction, as yaw and pitch, and for length.
 */
package de.sylaria.dmzbetterkiattacks.team;

public interface CooperativeWaveState {
    boolean betterki$suppressed();
    void betterki$suppressed(boolean value);
    void betterki$direction(float yaw, float pitch);
    void betterki$length(float length);
}
