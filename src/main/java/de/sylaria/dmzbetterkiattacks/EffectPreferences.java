/*
 * Declares a small config spec for how overcharge effects are shown: an on/off switch, a
 * reduced-flash option and three scalars limited to 0..1 for mesh density, sound volume and Omega
 * mesh intensity.
 */
package de.sylaria.dmzbetterkiattacks;

import net.minecraftforge.common.ForgeConfigSpec;

public final class EffectPreferences {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.BooleanValue REDUCED_FLASHES;
    public static final ForgeConfigSpec.DoubleValue DENSITY;
    public static final ForgeConfigSpec.DoubleValue VOLUME;
    public static final ForgeConfigSpec.DoubleValue OMEGA_DENSITY;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        ENABLED = b.define("enableOverchargeEffects", true);
        REDUCED_FLASHES = b.comment("Reduce energy burst size and frequency; keep the native aura and HUD.")
                .define("reduceLightFlashes", false);
        DENSITY = b.comment("Mesh effect density. Historic key retained for existing configs; no particle emitter.")
                .defineInRange("particleDensity", 1.0, 0.0, 1.0);
        VOLUME = b.defineInRange("soundVolume", 0.5, 0.0, 1.0);
        OMEGA_DENSITY = b.comment("Omega expansion mesh intensity; historic key retained. Zero disables cosmetics only.")
                .defineInRange("omegaParticleIntensity", 1.0, 0.0, 1.0);
        // Built after every define so all five values belong to SPEC; the values can be read only
        // once SPEC is loaded.
        SPEC = b.build();
    }
}
