/*
 * Declares the Forge config section "fullKiDonation" and builds its spec and typed value handles
 * once, at class load, pushing the section before defining values and popping it before building.
 */
package de.sylaria.dmzbetterkiattacks.donation;

import net.minecraftforge.common.ForgeConfigSpec;

public final class DonationConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.IntValue CHARGE_TICKS;
    /**
     * The tick handler clamps current Ki to normal max times this ratio, so a normal max of 1000
     * at 2.0 allows at most 2000.
     */
    public static final ForgeConfigSpec.DoubleValue CAP;
    public static final ForgeConfigSpec.DoubleValue STRENGTH_CAP;
    public static final ForgeConfigSpec.DoubleValue DECAY;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("fullKiDonation");
        ENABLED = b.define("enabled", true);
        CHARGE_TICKS = b.comment("Slow fixed charge; no Fast Charge, Surge speed bonus or overcharge.")
                .defineInRange("chargeTicks", 100, 40, 1200);
        CAP = b.comment("Maximum total current Ki divided by normal maximum Ki.")
                .defineInRange("maximumEnergyRatio", 2.0, 1.0, 10.0);
        // Upper bound on the multiplier that strength returns, so a player holding 3x normal Ki at
        // 2.0 still gets 2.0.
        STRENGTH_CAP = b.defineInRange("maximumStrengthMultiplier", 2.0, 1.0, 10.0);
        // At the default 0.0025 and a normal max of 1000, tick removes 2.5 Ki per second, which is
        // 0.125 per tick.
        DECAY = b.comment("Fraction of normal max Ki lost per second while above normal maximum.")
                .defineInRange("overflowDecayPerSecond", 0.0025, 0.0, 0.1);
        b.pop();
        SPEC = b.build();
    }

    private DonationConfig() {
    }
}
