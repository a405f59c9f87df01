/*
 * Shield state accessors: managed and hidden flags, scale and hp with getters and setters, a max
 * hp that can only be set, a current size that can only be read, and an expire action.
 */
package de.sylaria.dmzbetterkiattacks.team;

public interface NativeShieldState {
    boolean betterki$shieldManaged();
    void betterki$shieldManaged(boolean managed);
    boolean betterki$shieldHidden();
    void betterki$shieldHidden(boolean hidden);
    float betterki$shieldScale();
    void betterki$shieldScale(float scale);
    float betterki$shieldHp();
    void betterki$shieldHp(float hp);
    void betterki$shieldMaxHp(float maxHp);
    float betterki$shieldCurrentSize();
    void betterki$shieldExpire();
}
