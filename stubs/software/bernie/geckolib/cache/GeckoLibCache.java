// Stand-in for GeckoLib's GeckoLibCache: the loaded animation files by resource location.
package software.bernie.geckolib.cache;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.loading.object.BakedAnimations;

public final class GeckoLibCache {
    private static Map<ResourceLocation, BakedAnimations> ANIMATIONS = new HashMap<>();

    private GeckoLibCache() {}
}
