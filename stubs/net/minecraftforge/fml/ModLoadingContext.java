// Stand-in for Forge's ModLoadingContext: records each config the mod registers. The owning mod id
// is the @Mod value of the class being constructed (found on the call stack), else "minecraft".
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId()));
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, activeModId(), fileName));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }

    private static String activeModId() {
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass)
                        .filter(type -> type.isAnnotationPresent(Mod.class))
                        .map(type -> type.getAnnotation(Mod.class).value())
                        .findFirst())
                .orElse("minecraft");
    }
}
