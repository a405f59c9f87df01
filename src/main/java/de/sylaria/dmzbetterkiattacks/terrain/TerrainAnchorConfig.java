/*
 * Builds the kiTerrainAnchor config section once, in a static initializer. It exposes toggles, the
 * column's top radius, bottom radius and depth, a debug flag and the attack types that create
 * anchors.
 */
package de.sylaria.dmzbetterkiattacks.terrain;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class TerrainAnchorConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.BooleanValue NATURAL;
    public static final ForgeConfigSpec.BooleanValue OWN;
    public static final ForgeConfigSpec.BooleanValue ENEMY;
    public static final ForgeConfigSpec.BooleanValue DEBUG;
    public static final ForgeConfigSpec.DoubleValue TOP;
    public static final ForgeConfigSpec.DoubleValue BOTTOM;
    public static final ForgeConfigSpec.IntValue DEPTH;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TYPES;

    private TerrainAnchorConfig() {
    }

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("kiTerrainAnchor");
        ENABLED = builder.define("enabled", true);
        TOP = builder.defineInRange("topRadius", 5D, 1D, 16D);
        // Number of block layers below the anchor; AnchorShape rejects any offset with down >=
        // depth.
        DEPTH = builder.defineInRange("depth", 6, 1, 32);
        // AnchorShape uses min(top, bottom), so a bottom radius larger than the top radius yields
        // a straight column.
        BOTTOM = builder.comment("Clamped to topRadius when evaluating the volume.")
                .defineInRange("bottomRadius", 1D, 0D, 16D);
        NATURAL = builder.define("naturalShape", true);
        OWN = builder.define("protectAgainstOwnKi", true);
        ENEMY = builder.define("protectAgainstEnemyKi", true);
        // Only WAVE and BEAM pass validation. KiTerrainAnchor matches the entries against the name
        // of an attack's ki type.
        TYPES = builder.comment("Channel types that create anchors; all native Ki destruction respects them.")
                .defineList("supportedAttackTypes", List.of("WAVE", "BEAM"),
                        value -> value instanceof String s && (s.equals("WAVE") || s.equals("BEAM")));
        DEBUG = builder.comment("Show a client wireframe of tracked channel anchors; never spawns particles. Server protection remains authoritative.")
                .define("debugVisualization", false);
        builder.pop();
        SPEC = builder.build();
    }
}
