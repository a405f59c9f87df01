/*
 * Declares the Neo technique's Forge config. Top-level keys sit under the neoTriBeam section, and
 * carve limits sit in a nested directionalCarve section. Each value is read through its static
 * handle when needed, and every numeric key is clamped to the range given here.
 */
package de.sylaria.dmzbetterkiattacks.tribeam;

import net.minecraftforge.common.ForgeConfigSpec;

public final class NeoTriBeamConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.IntValue DEPTH, MAX_BLOCKS, FOLLOW_UPS;
    public static final ForgeConfigSpec.DoubleValue RADIUS, DOWNWARD_SPEED, DAMAGE, KI_COST;
    public static final ForgeConfigSpec.IntValue CARVE_LENGTH, CARVE_BLOCKS, BLOCKS_PER_TICK, SCANS_PER_TICK;
    public static final ForgeConfigSpec.DoubleValue TRI_WAVE_DIAMETERS, NEO_WAVE_DIAMETERS;
    static {
        // Each push must be matched by a pop before build(). Two pushes here are closed by the two
        // pops at the end.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder().push("neoTriBeam");
        ENABLED = b.define("enabled", true);
        DEPTH = b.comment("Maximum depth per impact, never below the world's bottom layer.").defineInRange("depth", 6, 1, 32);
        RADIUS = b.comment("Triangle circumradius in blocks; orientation follows horizontal shot direction.").defineInRange("triangleRadius", 5.0, 1.0, 16.0);
        // A value of 0 is allowed.
        MAX_BLOCKS = b.defineInRange("maximumDestroyedBlocks", 768, 0, 8192);
        DOWNWARD_SPEED = b.defineInRange("downwardSpeed", 1.2, 0.0, 4.0);
        DAMAGE = b.comment("Multiplier applied once to native damage; 1 preserves native damage scaling.").defineInRange("damageMultiplier", 1.0, 0.0, 10.0);
        KI_COST = b.comment("Multiplier on the native initial Ki cost. Native follow-up HP cost remains unchanged.").defineInRange("kiCostMultiplier", 1.0, 0.0, 10.0);
        // Read in LegacyNeoTriBeam.fired. A value of 0 means a chain never opens a follow-up
        // window, and 12 is the highest value accepted.
        FOLLOW_UPS = b.comment("Maximum native follow-up shots in a chain; native time window and HP checks remain.").defineInRange("maximumFollowUps", 3, 0, 12);

        // The keys defined until the next pop belong to the nested section
        // neoTriBeam.directionalCarve.
        b.push("directionalCarve");
        CARVE_LENGTH = b.comment("Safety cap along the actual firing direction. The old depth/radius keys apply only to the retired vertical crater implementation.").defineInRange("maximumLength", 96, 1, 256);
        TRI_WAVE_DIAMETERS = b.comment("Length in native scaled Wave destruction diameters (Wave uses size * 4 radius). Native block permissions remain authoritative.").defineInRange("triBeamWaveDiameters", 1.0, 0.0, 4.0);
        NEO_WAVE_DIAMETERS = b.defineInRange("neoTriBeamWaveDiameters", 1.5, 0.0, 4.0);
        CARVE_BLOCKS = b.defineInRange("maximumBlocksPerShot", 65536, 0, 262144);
        // The minimums of 16 for blocksPerTick and 256 for positionsPerTick keep every tick able
        // to make some progress.
        BLOCKS_PER_TICK = b.comment("Global removal budget shared by all active Tri-Beam carves.").defineInRange("blocksPerTick", 1024, 16, 8192);
        SCANS_PER_TICK = b.defineInRange("positionsPerTick", 16384, 256, 131072);
        b.pop();
        // Closes the outer section. SPEC can only be built after all values are defined, which is
        // why the static final handles are assigned in this block.
        b.pop();
        SPEC = b.build();
    }
    private NeoTriBeamConfig() {}
}
