/*
 * Holds which attack types may move while charging and while firing as two bitmasks, one bit per
 * entry of TYPES, built from the per-type config booleans. The pair lives in an immutable snapshot
 * swapped whole through a volatile field, so a reader never sees one mask from an older pair.
 * refresh() rebuilds the snapshot from config, while change() edits it directly and then saves.
 * migrate() converts the older single charging flag, and commands() builds the status/on/off
 * command trees that edit these settings.
 */
package de.sylaria.dmzbetterkiattacks;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

import org.slf4j.LoggerFactory;

public final class MovementSettings {
    /**
     * Bit i of each mask belongs to index i here, so reordering this list changes the meaning of
     * every mask, including the client masks.
     */
    public static final List<String> TYPES = List.of("SMALL_BALL", "MEDIUM_BALL",
            "GIANT_BALL", "BARRAGE", "WAVE", "BEAM", "SHIELD", "EXPLOSION",
            "DISK", "AREA", "LASER");
    public static final List<String> BALL_TYPES = List.of("SMALL_BALL", "MEDIUM_BALL",
            "GIANT_BALL", "BARRAGE");

    private record Snapshot(int charging, int firing) {}

    /**
     * Before refresh, the charging mask 8 is bit 3, BARRAGE alone, and nothing moves while firing.
     */
    private static volatile Snapshot current = new Snapshot(8, 0);

    private MovementSettings() {}

    /**
     * Turns an upper snake-case type into lower camel case, e.g. GIANT_BALL becomes giantBall.
     */
    public static String key(String type) {
        String[] words = type.toLowerCase(Locale.ROOT).split("_");
        String result = words[0];
        for (int i = 1; i < words.length; i++) {
            result += Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1);
        }
        return result;
    }

    /**
     * A type with no config value leaves its bit clear. Example: only WAVE (index 4) and LASER
     * (index 10) on gives 16 + 1024 = 1040.
     */
    private static int readMask(boolean firing) {
        int result = 0;
        Map<String, ForgeConfigSpec.BooleanValue> values = values(firing);
        for (int i = 0; i < TYPES.size(); i++) {
            ForgeConfigSpec.BooleanValue value = values.get(TYPES.get(i));
            if (value != null && value.get()) result |= 1 << i;
        }
        return result;
    }

    public static void refresh() {
        current = new Snapshot(readMask(false), readMask(true));
    }

    public static int mask(boolean firing) {
        Snapshot snapshot = current;
        return firing ? snapshot.firing : snapshot.charging;
    }

    /**
     * With client set, the masks last stored in OutputNetwork are read instead of the server
     * snapshot; an unknown type is never enabled.
     */
    public static boolean enabled(String type, boolean firing, boolean client) {
        int index = TYPES.indexOf(type);
        if (index < 0) return false;
        int clientMask = firing
                ? OutputNetwork.clientFiringMask : OutputNetwork.clientChargingMask;
        int mask = client ? clientMask : mask(firing);
        return (mask & (1 << index)) != 0;
    }

    private static Map<String, ForgeConfigSpec.BooleanValue> values(boolean firing) {
        return firing ? ExpansionConfig.FIRING_TYPES : ExpansionConfig.CHARGING_TYPES;
    }

    /**
     * At schema 0, a true legacy charging flag turns on every per-type charging value and the
     * schema moves to 1. In either case the legacy flag is then forced off so it can't apply
     * again. Config is saved only if something changed, but refresh() always runs.
     */
    public static void migrate() {
        boolean changed = false;
        if (ExpansionConfig.MOVEMENT_SCHEMA.get() == 0) {
            if (ExpansionConfig.CHARGING_MOVEMENT.get()) {
                for (ForgeConfigSpec.BooleanValue value :
                        ExpansionConfig.CHARGING_TYPES.values()) value.set(true);
            }
            ExpansionConfig.MOVEMENT_SCHEMA.set(1);
            changed = true;
            LoggerFactory.getLogger("BetterKiAttacks").info(
                    "Movement settings migrated to per-type schema 1; previous global TRUE becomes all charging types ON. Firing remains independent.");
        }

        if (ExpansionConfig.CHARGING_MOVEMENT.get()) {
            ExpansionConfig.CHARGING_MOVEMENT.set(false);
            changed = true;
        }
        if (changed) ExpansionConfig.SPEC.save();
        refresh();
    }

    /**
     * Only the charging root gets bare on/off, which covers all types; both roots offer status and
     * per-type status/on/off, and changes need permission level 2. Type suggestions are "all" plus
     * the lowercased config keys.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> commands(boolean firing) {
        String root = firing ? "firingmovement" : "chargingmovement";
        LiteralArgumentBuilder<CommandSourceStack> result = Commands.m_82127_(root)
                .then(Commands.m_82127_("status")
                        .executes(c -> status(c.getSource(), firing, "all")));
        if (!firing) {
            for (boolean enabled : List.of(true, false))
                result.then(Commands.m_82127_(enabled ? "on" : "off")
                        .requires(s -> s.m_6761_(2))
                        .executes(c -> change(c.getSource(), false, "all", enabled)));
        }
        RequiredArgumentBuilder<CommandSourceStack, String> type = Commands.m_82129_(
                "type", StringArgumentType.word()).suggests((context, builder) -> {
            builder.suggest("all");
            for (String name : values(firing).keySet())
                builder.suggest(name.toLowerCase(Locale.ROOT));
            return builder.buildFuture();
        });
        type.then(Commands.m_82127_("status").executes(c -> status(
                c.getSource(), firing, StringArgumentType.getString(c, "type"))));
        for (boolean enabled : List.of(true, false)) {
            type.then(Commands.m_82127_(enabled ? "on" : "off")
                    .requires(s -> s.m_6761_(2))
                    .executes(c -> change(c.getSource(), firing,
                            StringArgumentType.getString(c, "type"), enabled)));
        }
        return result.then(type);
    }

    private static List<String> selection(CommandSourceStack source, boolean firing, String name) {
        // Names match config keys without regard to case; an unknown name sends an error and
        // returns an empty list, which the callers turn into result 0.
        if (name.equalsIgnoreCase("all")) return List.copyOf(values(firing).keySet());
        String type = name.toUpperCase(Locale.ROOT);
        if (values(firing).containsKey(type)) return List.of(type);
        source.m_81352_(Component.m_237113_("Unsupported " + (firing ? "firing" : "charging")
                + " movement type: " + name + ". Supported: "
                + String.join(", ", values(firing).keySet())));
        return List.of();
    }

    private static int status(CommandSourceStack source, boolean firing, String name) {
        List<String> types = selection(source, firing, name);
        if (types.isEmpty()) return 0;
        // Each type reads ON or native from the server snapshot.
        source.m_288197_(() -> Component.m_237113_((firing ? "Firing" : "Charging") + " movement: "
                + types.stream().map(type -> type.toLowerCase(Locale.ROOT) + "="
                + (enabled(type, firing, false) ? "ON" : "native"))
                .collect(Collectors.joining(", "))), false);
        return 1;
    }

    private static int change(CommandSourceStack source, boolean firing, String name, boolean value) {
        List<String> types = selection(source, firing, name);
        if (types.isEmpty()) return 0;
        // Each selected bit is flipped in the current mask while the config value is written
        // alongside, so the snapshot matches without reading config again. Example: firing wave on
        // sets bit 4, adding 16.
        int mask = mask(firing);
        for (String type : types) {
            int bit = 1 << TYPES.indexOf(type);
            mask = value ? mask | bit : mask & ~bit;
            values(firing).get(type).set(value);
        }
        Snapshot old = current;
        // Only the edited mask is replaced; the other is carried over from the old snapshot.
        current = firing ? new Snapshot(old.charging, mask) : new Snapshot(mask, old.firing);
        // After saving, the new state goes out through ChargingMovement.syncAll, and the resulting
        // status is echoed back to the sender.
        ExpansionConfig.SPEC.save();
        ChargingMovement.syncAll(source.m_81377_());
        status(source, firing, name);
        source.m_288197_(() -> Component.m_237113_("Saved for this world/server; applied live."), true);
        return 1;
    }
}
