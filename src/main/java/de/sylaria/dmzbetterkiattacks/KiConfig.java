/*
 * Declares the charge settings in one Forge spec and derives from them the effective charge
 * ceiling and the damage multiplier for a charge percent. Both helpers call get() on each use, so
 * they reflect the currently loaded values rather than copies taken at startup.
 */
package de.sylaria.dmzbetterkiattacks;

import net.minecraftforge.common.ForgeConfigSpec;

public final class KiConfig {
    public static final ForgeConfigSpec SPEC;
    /**
     * The six damage values are, in this order, the curve points at 100, 110, 125, 150, 175 and
     * 200 percent handed to DamageCurve.
     */
    public static final ForgeConfigSpec.DoubleValue TIME, D100, D110, D125, D150, D175, D200;
    public static final ForgeConfigSpec.IntValue MAX;
    public static final ForgeConfigSpec.BooleanValue ORIGINAL_SPEED, OVERCHARGE, PRESERVE;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        TIME = b.comment("Seconds to 100 percent at 20 TPS; rounded up to whole server ticks.").defineInRange("timeTo100Percent", .35, .05, 60);
        MAX = b.comment("Supported native charge range; never above 200 percent.").defineInRange("maxChargePercent", 200, 100, 200);
        D100 = b.defineInRange("damageAt100Percent", 1.2, 0, 1000);
        D110 = b.defineInRange("damageAt110Percent", 1.3, 0, 1000);
        D125 = b.defineInRange("damageAt125Percent", 1.6, 0, 1000);
        D150 = b.defineInRange("damageAt150Percent", 2.75, 0, 1000);
        D175 = b.defineInRange("damageAt175Percent", 5.0, 0, 1000);
        D200 = b.defineInRange("damageAt200Percent", 10.0, 0, 1000);
        ORIGINAL_SPEED = b.comment("False explicitly opts into fast overcharge too; true preserves native overcharge rate.").define("useOriginalChargeSpeedAfter100", true);
        OVERCHARGE = b.comment("False retains the native 175 percent ceiling or a lower configured maximum.").define("enable200PercentOvercharge", true);
        PRESERVE = b.comment("True multiplies native technique damage. False disables the additional damage bonus; it never replaces the native base damage.").define("preserveOriginalTechniqueBaseDamage", true);
        // Built last so the spec holds every value defined above.
        SPEC = b.build();
    }

    /**
     * The lower of the configured maximum and 200, or of it and 175 with overcharge off; e.g.
     * maxChargePercent 190 with overcharge off gives 175.
     */
    public static float max() {
        return Math.min(MAX.get(), OVERCHARGE.get() ? 200 : 175);
    }

    /**
     * With preservation off the bonus is a flat 1.0; otherwise the six values are gathered in
     * curve order on every call.
     */
    public static double multiplier(double percent) {
        return PRESERVE.get() ? DamageCurve.getDamageMultiplierForCharge(percent, new double[]{D100.get(), D110.get(), D125.get(), D150.get(), D175.get(), D200.get()}) : 1.0;
    }
}
