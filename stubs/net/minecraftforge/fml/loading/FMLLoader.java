// Stand-in for Forge's FMLLoader: the current dist (settable, default CLIENT) and the loading mod list.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLLoader {
    private static Dist dist = Dist.CLIENT;
    private static LoadingModList loadingModList;

    public static Dist getDist() {
        return dist;
    }

    public static void setDist(Dist value) {
        dist = value;
    }

    public static synchronized LoadingModList getLoadingModList() {
        if (loadingModList == null) {
            loadingModList = new LoadingModList();
        }
        return loadingModList;
    }
}
