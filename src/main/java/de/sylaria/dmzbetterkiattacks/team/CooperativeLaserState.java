/*
 * Adds the ordinary-laser flag that CooperativeLasers requires before it groups a laser.
 */
package de.sylaria.dmzbetterkiattacks.team;

public interface CooperativeLaserState extends CooperativeWaveState {
    boolean betterki$ordinaryLaser();
}
