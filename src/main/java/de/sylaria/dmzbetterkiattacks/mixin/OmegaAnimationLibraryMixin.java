/*
 * Runs after GeckoLib's cache reload step and folds this mod's Omega clips into the native
 * dragonminez ki animation library. When DmzGeneration.modern() is false, the legacy Neo clips are
 * added as well. Lookups against that single native file therefore also find the added clips.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.loading.object.BakedAnimations;

@Mixin(value = GeckoLibCache.class, remap = false)
public abstract class OmegaAnimationLibraryMixin {

    @Shadow
    private static Map<ResourceLocation, BakedAnimations> ANIMATIONS;

    @Inject(method = "lambda$reload$0", at = @At("TAIL"))
    private static void betterki$append(final CallbackInfo ci) {
        final ResourceLocation nativeKey = new ResourceLocation("dragonminez", "animations/entity/races/ki.animation.json");
        final ResourceLocation ownKey = new ResourceLocation("dmzbetterkiattacks", "animations/omega.animation.json");
        final BakedAnimations nativeAnimations = ANIMATIONS.get(nativeKey);
        final BakedAnimations own = ANIMATIONS.get(ownKey);
        // If either library is absent from the cache, nothing is changed.
        if (nativeAnimations == null || own == null) return;

        final HashMap<String, Animation> clips = new HashMap<>(nativeAnimations.animations());
        // Native clips are copied first and added clips go in through putIfAbsent, so on a name
        // clash the native clip wins.
        own.animations().forEach(clips::putIfAbsent);
        if (!DmzGeneration.modern()) {
            final BakedAnimations neo = ANIMATIONS.get(new ResourceLocation(
                    "dmzbetterkiattacks", "animations/legacy_neo.animation.json"));
            if (neo != null) neo.animations().forEach(clips::putIfAbsent);
        }
        // The static map is rebuilt from copies and replaced as a whole, not written into, and the
        // merged library is stored under the native key.
        final HashMap<ResourceLocation, BakedAnimations> libraries = new HashMap<>(ANIMATIONS);
        libraries.put(nativeKey, new BakedAnimations(Map.copyOf(clips)));
        ANIMATIONS = Map.copyOf(libraries);
    }
}
