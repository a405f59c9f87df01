/*
 * Builds the Forge config spec for trainer-site protection: seven boolean switches, all defaulting
 * to true, under structureProtection. ENABLED gates every check through protects and trainerHurt.
 * CAMP and DOJO select site types, KI and EXPLOSIONS select damage sources, and BREAK covers
 * player breaking.
 */
package de.sylaria.dmzbetterkiattacks.worldgen;

import net.minecraftforge.common.ForgeConfigSpec;

public final class StructureProtectionConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED, CAMP, DOJO, KI, EXPLOSIONS,
            BREAK, ADMIN;
    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("structureProtection");
        ENABLED = b.define("enabled", true);
        CAMP = b.define("protectBrolyCamp", true);
        DOJO = b.define("protectTienDojo", true);
        KI = b.define("blockKiDamage", true);
        EXPLOSIONS = b.define("blockExplosions", true);
        BREAK = b.define("blockPlayerBreaking", true);
        ADMIN = b.comment("Operators may explicitly enable a block-breaking bypass with /betterkiattacks structureprotection bypass true. Ki damage never implicitly bypasses protection.").define("adminBypass", true);
        b.pop();
        SPEC = b.build();
    }
}
