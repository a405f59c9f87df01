// Stand-in for Forge's ModConfig: one registered config file (its spec and file name, by default <modid>-<type>.toml);
// load(dir) opens <dir>/<fileName> for its spec.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this(type, spec, modId, String.format(Locale.ROOT, "%s-%s.toml", modId, type.name().toLowerCase(Locale.ROOT)));
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public void load(Path dir) {
        spec.load(dir.resolve(fileName));
    }

    public enum Type {
        CLIENT,
        SERVER
    }
}
