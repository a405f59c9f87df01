/*
 * Pure threshold test: charge and damage must be finite, damage must be at least the minimum
 * (inclusive), and charge must be at least 200 only when required.
 */
package de.sylaria.dmzbetterkiattacks.shatter;

public final class ShatterRules {
    private ShatterRules(){}

    public static boolean qualifies(double charge, double damage, double minimum, boolean require200) {
        return Double.isFinite(charge)&&Double.isFinite(damage)&&damage>=minimum&&(!require200||charge>=200);
    }
}
