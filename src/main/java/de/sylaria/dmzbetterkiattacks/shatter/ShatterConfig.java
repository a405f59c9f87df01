/*
 * Builds the shatter settings spec in one static block and picks the damage threshold for the
 * running DMZ generation. damageSetting returns DAMAGE on the modern generation and LEGACY_DAMAGE
 * otherwise. The shown callers read the threshold through it rather than through either field
 * directly.
 */
package de.sylaria.dmzbetterkiattacks.shatter;

import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ShatterConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.BooleanValue CLASH;
    public static final ForgeConfigSpec.BooleanValue BOTH;
    public static final ForgeConfigSpec.BooleanValue SINGLE;
    public static final ForgeConfigSpec.DoubleValue DAMAGE;
    public static final ForgeConfigSpec.DoubleValue LEGACY_DAMAGE;
    public static final ForgeConfigSpec.IntValue RADIUS;
    public static final ForgeConfigSpec.IntValue DURATION;

    static {
        var b = new ForgeConfigSpec.Builder();
        // With these defaults (enabled, clash required, both sides at 200 percent, single attacks
        // off), only clashes can cause a shatter.
        ENABLED = b.define("enabled", true);
        CLASH = b.define("requireClash", true);
        BOTH = b.define("requireBothSidesAt200", true);
        SINGLE = b.define("allowSingleAttack", false);
        DAMAGE = b.comment("Measured DMZ 2.2.1: PWR 10000, normal Wave, 200% charge, 100% release, first native hit = 75000. Each attack qualifies independently.")
                .defineInRange("minDamage", 75_000D, 1D, 1_000_000_000_000D);
        LEGACY_DAMAGE = b.comment("Measured DMZ 2.1.3 with no PWR bonuses: PWR 10000, Wave 200%, release 100%, first native hit = 12500. Independent from the modern threshold.")
                .defineInRange("minDamageLegacy", 12_500D, 1D, 1_000_000_000_000D);
        RADIUS = b.defineInRange("visualRadius", 96, 16, 256);
        DURATION = b.defineInRange("durationTicks", 160, 20, 600);
        // SPEC must be built after every define; a setting defined after this call would not be
        // part of it.
        SPEC = b.build();
    }

    public static ForgeConfigSpec.DoubleValue damageSetting() {
        return DmzGeneration.modern() ? DAMAGE : LEGACY_DAMAGE;
    }
}
