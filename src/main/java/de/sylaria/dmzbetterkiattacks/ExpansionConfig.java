/*
 * Builds one config spec for the mod's gameplay settings. It covers legacy movement migration
 * keys, per-technique movement toggles generated from MovementSettings' type lists, limits for
 * manual control and giant ball carry, and the player Ki output choices. It also holds stun
 * lengths, clash and cooperative attack rules, and overcharge effect toggles. Every value is a
 * static field set in the static block and read through its getter once SPEC is loaded.
 */
package de.sylaria.dmzbetterkiattacks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ExpansionConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue FX_ENABLED;
    public static final ForgeConfigSpec.BooleanValue FX_HUD;
    public static final ForgeConfigSpec.BooleanValue FX_ELECTRIC;
    public static final ForgeConfigSpec.BooleanValue FX_PULSE;
    public static final ForgeConfigSpec.BooleanValue FX_STORM;
    public static final ForgeConfigSpec.BooleanValue FX_LIGHTNING;
    public static final ForgeConfigSpec.BooleanValue FX_SOUND;
    public static final ForgeConfigSpec.IntValue FX_RADIUS;
    public static final ForgeConfigSpec.IntValue FX_LIGHTNING_TICKS;
    public static final ForgeConfigSpec.IntValue FX_PULSE_TICKS;

    /**
     * Keyed by type name in insertion order, which follows the MovementSettings list; filled in
     * the static block.
     */
    public static final Map<String, ForgeConfigSpec.BooleanValue> CHARGING_TYPES =
            new LinkedHashMap<>();
    public static final Map<String, ForgeConfigSpec.BooleanValue> FIRING_TYPES =
            new LinkedHashMap<>();
    public static final ForgeConfigSpec.IntValue MOVEMENT_SCHEMA;
    public static final ForgeConfigSpec.BooleanValue SHIELDS, COOP_SHIELDS, CHARGING_MOVEMENT, OUTPUT;
    public static final ForgeConfigSpec.BooleanValue MANUAL_ALLOWED,
            MANUAL_DEFAULT, GIANT_CARRY, EXTENDED_GIANT;
    public static final ForgeConfigSpec.IntValue MANUAL_MAX_TICKS, GIANT_MAX_TICKS;
    public static final ForgeConfigSpec.DoubleValue MANUAL_MAX_LENGTH,
            GIANT_MAX_DISTANCE, CARRY_MAX_ALTITUDE;

    public static final ForgeConfigSpec.ConfigValue<List<? extends Integer>> OUTPUTS;
    public static final ForgeConfigSpec.DoubleValue STUN_OVER, STUN_FULL;
    public static final ForgeConfigSpec.DoubleValue BONUS, EXHAUST_THRESHOLD, EXHAUST_SECONDS,
            EXHAUST_PENALTY, MERGE_DISTANCE, DIRECTION, CARRY_THRESHOLD;
    public static final ForgeConfigSpec.DoubleValue TIMEOUT, DRIFT, DRAIN_RATE;
    public static final ForgeConfigSpec.IntValue MAX_SIDE, DEFAULT_OUTPUT;
    public static final ForgeConfigSpec.BooleanValue ADVANCED, BASE_BONUS, WEIGHTED, ENDPOINT,
            DRAIN, INCREASING, MULTI, GIANT, MERGE, COOP, CARRY, RESIST, NO_TELEPORT;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Read only for migration, together with MOVEMENT_SCHEMA, which may hold only 0 or 1.
        CHARGING_MOVEMENT = b.comment("Legacy migration input only. Converted once to chargingMovement, then reset; use the per-type settings or commands.")
                .define("allowMovementWhileChargingAllAttacks", false);
        MOVEMENT_SCHEMA = b.comment("Internal migration version. Do not change.")
                .defineInRange("movementSettingsVersion", 0, 0, 1);
        // push and pop nest each per-type key under the chargingMovement section; only BARRAGE may
        // charge while moving by default.
        b.push("chargingMovement");
        for (String type : MovementSettings.TYPES) {
            CHARGING_TYPES.put(type, b.define(MovementSettings.key(type),
                    type.equals("BARRAGE")));
        }
        b.pop();
        b.push("firingMovement");
        // Only BALL_TYPES get a firing-movement key, and each defaults to false.
        for (String type : MovementSettings.BALL_TYPES) {
            FIRING_TYPES.put(type, b.define(MovementSettings.key(type), false));
        }
        b.pop();
        SHIELDS = b.define("enablePersistentDefensiveShields", true);
        COOP_SHIELDS = b.define("enableCooperativeDefensiveShields", true);
        MANUAL_ALLOWED = b.define("manualKiAttackControlAllowed", true);
        MANUAL_DEFAULT = b.define("manualKiAttackControlDefault", false);
        MANUAL_MAX_TICKS = b.comment("0 disables the manual age limit. Existing positive limits remain honored. Ki, impact, distance, loaded-chunk and owner safety checks still apply.")
                .defineInRange("manualKiAttackControlMaxLifetimeTicks", 0, 0, 72_000);
        MANUAL_MAX_LENGTH = b.defineInRange("manualKiAttackControlMaxLength",
                2048.0, 16.0, 8192.0);
        GIANT_CARRY = b.define("giantBallCarryEnabled", true);
        EXTENDED_GIANT = b.define("extendedGiantBallFlight", true);
        // Limited to 200..72000 ticks, which is 10 seconds to one hour at 20 ticks per second.
        GIANT_MAX_TICKS = b.defineInRange("giantBallCarryMaxLifetime", 12_000, 200, 72_000);
        GIANT_MAX_DISTANCE = b.defineInRange("giantBallCarryMaxDistance",
                4096.0, 16.0, 16384.0);
        CARRY_MAX_ALTITUDE = b.comment("Absolute Y safety bound; does not load chunks or change native block collision.")
                .defineInRange("kiAttackFlightMaxAbsoluteY", 8192.0, 320.0, 65536.0);

        OUTPUT = b.define("enablePlayerMaxKiOutputSetting", true);
        // The default output must lie between 100 and 200 percent.
        DEFAULT_OUTPUT = b.defineInRange("defaultPlayerMaxKiOutput", 200, 100, 200);
        // An empty list is valid, and each entry must be one of the six listed integers to pass
        // validation.
        OUTPUTS = b.defineListAllowEmpty(List.of("allowedKiOutputValues"),
                () -> List.of(100, 110, 125, 150, 175, 200),
                value -> value instanceof Integer number && List.of(100, 110, 125, 150, 175, 200)
                        .contains(number));
        // Seconds of self-stun used by CombatPenalties.fired through PowerMath.stunTicks with the
        // attack's charge percent; 0 to 120 each.
        STUN_OVER = b.defineInRange("stunDurationOver150Seconds", 3.0, 0.0, 120.0);
        STUN_FULL = b.defineInRange("stunDurationAt200Seconds", 5.0, 0.0, 120.0);
        // When true, CombatPenalties reports Ki teleport as never allowed during its stun.
        NO_TELEPORT = b.define("disableKiTransportationWhileStunned", true);
        ADVANCED = b.define("enableAdvancedClashSystem", true);
        BONUS = b.defineInRange("clashMinigameBonusPercent", 5.0, 0.0, 100.0);
        BASE_BONUS = b.define("clashBonusUsesBaseDamage", true);
        WEIGHTED = b.define("enableDamageWeightedClashBar", true);
        ENDPOINT = b.define("enableEndpointClashVictory", true);
        DRAIN = b.define("enableClashKiDrain", true);
        INCREASING = b.define("enableIncreasingClashKiDrain", true);
        // Threshold percent may reach 10000.
        EXHAUST_THRESHOLD = b.defineInRange("clashExhaustionThresholdPercent",
                100.0, 0.0, 10000.0);
        // CombatPenalties.exhaust multiplies this by 20 and rounds up, so 30 seconds is 600 ticks.
        EXHAUST_SECONDS = b.defineInRange("clashExhaustionDurationSeconds", 30.0, 0.0, 600.0);
        // Applied as a factor of 1 minus percent/100 to melee and strike damage, so 50 halves it
        // and 100 zeroes it.
        EXHAUST_PENALTY = b.defineInRange("clashExhaustionStrikeDamagePenaltyPercent",
                50.0, 0.0, 100.0);
        MULTI = b.define("enableMultiPersonClashes", true);
        // Between 1 and 10 participants per side.
        MAX_SIDE = b.defineInRange("maxClashParticipantsPerSide", 10, 1, 10);
        GIANT = b.define("allowGiantKiBallClashes", true);
        MERGE = b.define("mergeNearbySameTechniqueBeams", true);
        MERGE_DISTANCE = b.comment("Provisional default; requires visual runtime validation.")
                .defineInRange("beamMergeDistance", 4.0, 0.5, 32.0);
        DIRECTION = b.defineInRange("cooperativeAttackDirectionToleranceDegrees",
                12.0, 0.0, 45.0);
        COOP = b.define("enableCooperativeKiAttacksOutsideClashes", true);
        CARRY = b.define("enableKiAttackTargetCarry", true);
        CARRY_THRESHOLD = b.defineInRange("kiAttackCarryThreshold", 0.5, 0.01, 10.0);
        RESIST = b.define("allowStrongTargetsToMoveThroughWeakKiAttacks", true);
        // Bounded from 5 to 600 seconds.
        TIMEOUT = b.comment("Technical dissolution only, never a timer-selected winner.")
                .defineInRange("clashFailsafeTimeoutSeconds", 120.0, 5.0, 600.0);
        DRIFT = b.defineInRange("clashMaximumDriftPerTick", 0.01, 0.0001, 0.05);
        DRAIN_RATE = b.defineInRange("clashMaintenanceBaseCostPerSecond", 0.1, 0.0, 10.0);
        // Overcharge effect toggles sit in their own nested section until pop.
        b.push("overchargeEffects");
        FX_ENABLED = b.define("enable200PercentVisualEffects", true);
        FX_HUD = b.define("enable200PercentHudGlow", true);
        FX_ELECTRIC = b.define("enable200PercentElectricEffects", true);
        FX_PULSE = b.define("enable200PercentVisualExplosions", true);
        FX_STORM = b.define("enable200PercentLocalStorm", true);
        FX_LIGHTNING = b.define("enable200PercentVisualLightning", true);
        FX_SOUND = b.define("enable200PercentStormSounds", true);
        // Radius in chunks, from 1 to 10.
        FX_RADIUS = b.defineInRange("localStormRadiusChunks", 10, 1, 10);
        // Intervals in ticks: 100 is 5 seconds and 60 is 3 seconds at 20 ticks per second.
        FX_LIGHTNING_TICKS = b.defineInRange("visualLightningIntervalTicks", 100, 40, 1200);
        FX_PULSE_TICKS = b.defineInRange("visualExplosionIntervalTicks", 60, 20, 1200);
        b.pop();
        // Built last so every key above, including the nested sections, is part of SPEC.
        SPEC = b.build();
    }

    /**
     * Removes duplicates and sorts ascending, so a list of 150, 100 and 150 gives [100, 150]; an
     * empty list gives an empty array.
     */
    public static int[] allowed() {
        return OUTPUTS.get().stream().mapToInt(Integer::intValue).distinct().sorted()
                .toArray();
    }
}
