/*
 * Resource hooks to add received Ki, report whether overflow applies, and clear it.
 */
package de.sylaria.dmzbetterkiattacks.donation;

public interface OverflowEnergy {
    float betterki$receive(float amount);
    boolean betterki$overflowEligible();
    void betterki$clearOverflow();
}
