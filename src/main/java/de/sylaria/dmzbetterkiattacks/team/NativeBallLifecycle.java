/*
 * Exposes detonation state and trigger, copying detonation from another, and radii.
 */
package de.sylaria.dmzbetterkiattacks.team;

public interface NativeBallLifecycle {
    boolean betterki$detonating();
    void betterki$detonate();
    void betterki$copyDetonation(NativeBallLifecycle source);
    float betterki$currentRadius();
    float betterki$maxRadius();
}
