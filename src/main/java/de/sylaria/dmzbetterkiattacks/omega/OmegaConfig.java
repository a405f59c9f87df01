/*
 * Builds a single Forge config spec with an omegaBlaster section and a nested cooperative
 * subsection. Each value is kept as a static handle that callers read through get() when they use
 * it, so the current config applies at that moment. Every numeric entry has a default and a
 * clamped range.
 */
package de.sylaria.dmzbetterkiattacks.omega;

import net.minecraftforge.common.ForgeConfigSpec;

public final class OmegaConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.DoubleValue SPEED;
    public static final ForgeConfigSpec.DoubleValue MAX_SIZE;
    public static final ForgeConfigSpec.DoubleValue DAMAGE;
    public static final ForgeConfigSpec.DoubleValue KI_COST;
    public static final ForgeConfigSpec.IntValue EXPANSION_TICKS;
    public static final ForgeConfigSpec.IntValue ACTIVE_TICKS;
    public static final ForgeConfigSpec.IntValue ENDING_TICKS;
    public static final ForgeConfigSpec.IntValue MAX_BLOCKS;
    public static final ForgeConfigSpec.IntValue TRAINER_PRICE;
    public static final ForgeConfigSpec.BooleanValue BLOCKS;
    public static final ForgeConfigSpec.BooleanValue COLLIDE_ENTITIES;
    public static final ForgeConfigSpec.BooleanValue COLLIDE_TERRAIN;
    public static final ForgeConfigSpec.BooleanValue COLLIDE_KI;
    public static final ForgeConfigSpec.DoubleValue MERGE_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue MERGE_ANGLE;
    public static final ForgeConfigSpec.DoubleValue MERGE_EXPONENT;
    public static final ForgeConfigSpec.DoubleValue MERGE_MAX_DAMAGE;
    public static final ForgeConfigSpec.IntValue MERGE_WINDOW;
    public static final ForgeConfigSpec.IntValue MERGE_PARTICIPANTS;
    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("omegaBlaster");
        // Used as the ball's velocity magnitude per tick after the throw.
        SPEED = b.defineInRange("flightSpeed", 0.25, 0.05, 2.0);
        DAMAGE = b.comment("Scale the native configured damage; 1 preserves native damage and charge scaling.").defineInRange("damageMultiplier", 1.0, 0.0, 100.0);
        KI_COST = b.comment("Scale the native calculated Ki cost independently of damage.").defineInRange("kiCostMultiplier", 1.0, 0.0, 100.0);
        // Caps both the size computed at the throw and every later setter write of FinalSize.
        MAX_SIZE = b.comment("Maximum native sphere size after impact; no extra damage multiplier.").defineInRange("maximumSize", 24.0, 1.0, 64.0);
        // The three durations set the phase lengths in tick, and their sum sets the life extension
        // granted in impact and clashWon.
        EXPANSION_TICKS = b.defineInRange("expansionTicks", 60, 10, 400);
        ACTIVE_TICKS = b.defineInRange("activeTicks", 40, 1, 400);
        ENDING_TICKS = b.defineInRange("endingTicks", 20, 5, 100);
        BLOCKS = b.define("destroyBlocks", true);
        COLLIDE_ENTITIES = b.define("expandOnEntityContact", true);
        COLLIDE_TERRAIN = b.define("expandOnTerrainContact", true);
        // When false, flying balls skip the hostile-ki contact scan completely.
        COLLIDE_KI = b.define("expandOnHostileKiContact", true);
        // A value of 0 makes carving stop before any block is destroyed.
        MAX_BLOCKS = b.defineInRange("maximumDestroyedBlocks", 512, 0, 8192);
        TRAINER_PRICE = b.comment("Native trainer purchase price in TP.").defineInRange("trainerPrice", 50000, 0, 100000000);
        b.push("cooperative");
        MERGE_DISTANCE = b.defineInRange("maximumDistance", 4.0, 0.1, 32.0);
        MERGE_ANGLE = b.defineInRange("directionToleranceDegrees", 15.0, 0.0, 60.0);
        MERGE_WINDOW = b.defineInRange("releaseWindowTicks", 40, 1, 400);
        MERGE_PARTICIPANTS = b.defineInRange("maximumParticipants", 10, 2, 10);
        // For example, two participants of diameter 10 with exponent 3 combine to (1000 +
        // 1000)^(1/3), about 12.6, while exponent 1 simply adds them to 20.
        MERGE_EXPONENT = b.comment("Combine final diameters as (sum(size^exponent))^(1/exponent); flight stays small.").defineInRange("sizeExponent", 3.0, 1.0, 4.0);
        MERGE_MAX_DAMAGE = b.comment("Admission cap on total unscaled native damage; reject a join exceeding it. Individual native Ki costs still apply.").defineInRange("maximumCombinedDamage", 1e12, 1.0, 1e15);
        // Both pops close the two pushed sections in reverse order before the spec is built.
        b.pop(); b.pop(); SPEC = b.build();
    }
    private OmegaConfig() {}
}
