/*
 * Intercepts the per-category config JSON lookup. For the skills category it adds the Omega and
 * Neo offerings, serialises the live skills config with the host's own Gson instance, and returns
 * that without running the original method. Every other category falls through to the host.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.config.ConfigManager;
import com.google.gson.Gson;

import de.sylaria.dmzbetterkiattacks.omega.OmegaTechnique;
import de.sylaria.dmzbetterkiattacks.tribeam.LegacyNeoTriBeam;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Ensures the Omega and Neo trainer offerings are present in the skills
 * config every time its JSON is requested.
 */
@Mixin(value = ConfigManager.class, remap = false)
public abstract class LegacyTrainerConfigSyncMixin {
    @Shadow @Final private static Gson GSON;

    @Inject(method = "getSpecificConfigJson", at = @At("HEAD"), cancellable = true)
    private static void betterki$liveTrainerOfferings(String category,
            CallbackInfoReturnable<String> callback) {
        if ("skills".equals(category)) {
            // Offerings must be ensured before serialising so that the returned JSON includes
            // them.
            OmegaTechnique.ensureOffering();
            LegacyNeoTriBeam.ensureOffering();
            callback.setReturnValue(GSON.toJson(ConfigManager.getSkillsConfig()));
        }
    }
}
