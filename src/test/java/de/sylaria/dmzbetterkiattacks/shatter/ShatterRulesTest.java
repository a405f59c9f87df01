/*
 * Checks ShatterRules.qualifies: the second argument must reach the third (100 passes at 100, 99.9
 * fails), the first must reach 200 when the flag is set, and NaN or infinite inputs are refused.
 */
package de.sylaria.dmzbetterkiattacks.shatter;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ShatterRulesTest {

    @Test
    void qualifiesNeedsMinimumDamageFiniteInputsAndOptionally200Percent() {
        assertTrue(ShatterRules.qualifies(50, 100, 100, false));
        assertFalse(ShatterRules.qualifies(50, 99.9, 100, false));
        assertTrue(ShatterRules.qualifies(200, 100, 100, true));
        assertFalse(ShatterRules.qualifies(199.9, 1000, 100, true));
        assertFalse(ShatterRules.qualifies(Double.NaN, 1000, 100, false));
        assertFalse(ShatterRules.qualifies(300, Double.POSITIVE_INFINITY, 100, false));
    }
}
