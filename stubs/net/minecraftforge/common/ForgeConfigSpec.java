// Stand-in for Forge's ForgeConfigSpec: a builder of typed, validated config values. Values live in
// an in-memory config holding the defaults until load(file) opens the TOML file,
// corrects missing or invalid entries to their defaults and writes it back. A list keeps the entries
// that pass its element validator, and falls back to its default only when none is left.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.slf4j.LoggerFactory;

/**
 * load(Path) exists only in this stub; Forge's spec has no such method and is handed its file
 * config through setConfig.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config = CommentedConfig.inMemory();

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> value : values) {
            value.spec = this;
            config.set(value.path, value.defaultSupplier.get());
        }
    }

    public void load(Path file) {
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig loaded = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        loaded.load();
        for (ConfigValue<?> value : values) {
            Object raw = loaded.get(value.path);
            if (raw == null || !value.validator.test(raw)) {
                Object fallback = value.defaultSupplier.get();
                if (raw instanceof List<?> list && value.elementValidator != null && list.stream().anyMatch(value.elementValidator)) {
                    fallback = list.stream().filter(value.elementValidator).toList();
                }
                if (raw != null) {
                    LoggerFactory.getLogger("ForgeConfigSpec").warn("Incorrect key {} was corrected from {} to {}. ", String.join(".", value.path), raw, fallback);
                }
                loaded.set(value.path, fallback);
            }
            if (value.comment != null) {
                loaded.setComment(value.path, value.comment);
            }
        }
        sectionComments.forEach(loaded::setComment);
        loaded.save();
        config = loaded;
    }

    public void save() {
        if (config instanceof FileConfig file) {
            file.save();
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop more elements than are on the stack");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(split(path)), () -> defaultValue, raw -> raw instanceof Boolean, comment));
        }

        /**
         * Neither range method adds a range line to the written comment here, unlike Forge, which
         * appends the allowed range to each ranged value's comment.
         */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(split(path)), () -> defaultValue,
                    raw -> (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max,
                    comment));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(split(path)), () -> defaultValue,
                    raw -> raw instanceof Number number && number.doubleValue() >= min && number.doubleValue() <= max,
                    comment));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(split(path), () -> defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            ConfigValue<List<? extends T>> value = add(new ConfigValue<List<? extends T>>(fullPath(path), defaultSupplier,
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator),
                    ForgeConfigSpec::asList, comment));
            value.elementValidator = elementValidator;
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> added = value;
            for (ConfigValue<?> existing : values) {
                if (existing.path.equals(added.path)) {
                    throw new IllegalArgumentException("Config value " + String.join(".", added.path) + " is defined twice");
                }
            }
            values.add(added);
            comment = null;
            return value;
        }

        private List<String> fullPath(List<String> path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(path);
            return List.copyOf(full);
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<? extends T> asList(Object raw) {
        return (List<? extends T>) raw;
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private final Function<Object, T> converter;
        private final String comment;
        private Predicate<Object> elementValidator;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator, Function<Object, T> converter, String comment) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.converter = converter;
            this.comment = comment;
        }

        @Override
        public T get() {
            if (spec == null) {
                throw new IllegalStateException("Cannot get config value before spec is built");
            }
            return converter.apply(spec.config.get(path));
        }

        public void set(T value) {
            if (spec == null) {
                throw new IllegalStateException("Cannot set config value before spec is built");
            }
            spec.config.set(path, value);
        }

        public void save() {
            spec.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Supplier<Boolean> defaultSupplier, Predicate<Object> validator, String comment) {
            super(path, defaultSupplier, validator, raw -> (Boolean) raw, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Supplier<Integer> defaultSupplier, Predicate<Object> validator, String comment) {
            super(path, defaultSupplier, validator, raw -> ((Number) raw).intValue(), comment);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Supplier<Double> defaultSupplier, Predicate<Object> validator, String comment) {
            super(path, defaultSupplier, validator, raw -> ((Number) raw).doubleValue(), comment);
        }
    }
}
