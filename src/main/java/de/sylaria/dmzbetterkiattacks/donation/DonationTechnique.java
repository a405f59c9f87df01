/*
 * Reads and sets a donation-mode flag on a technique.
 */
package de.sylaria.dmzbetterkiattacks.donation;

public interface DonationTechnique {
    boolean betterki$donation();
    void betterki$donation(boolean value);
}
