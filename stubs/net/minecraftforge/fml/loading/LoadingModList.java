// Stand-in for Forge's LoadingModList: the mod files present by mod id. By default this mod and the
// host mod, each rooted where its classes were compiled.
package net.minecraftforge.fml.loading;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.fml.loading.moddiscovery.ModFile;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;

public class LoadingModList {
    private final Map<String, ModFileInfo> mods = new LinkedHashMap<>();

    public LoadingModList() {
        addFromClass("dmzbetterkiattacks", "de.sylaria.dmzbetterkiattacks.BetterKiAttacks");
        addFromClass("dragonminez", "com.dragonminez.common.stats.StatsData");
    }

    public ModFileInfo getModFileById(String modId) {
        return mods.get(modId);
    }

    private void addFromClass(String modId, String className) {
        try {
            Class<?> type = Class.forName(className, false, LoadingModList.class.getClassLoader());
            mods.put(modId, new ModFileInfo(new ModFile(Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()))));
        } catch (ClassNotFoundException e) {
            // The mod is absent.
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Cannot locate the mod file of " + modId, e);
        }
    }
}
