package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.config.ConfigManager;

import de.sylaria.dmzbetterkiattacks.omega.OmegaTechnique;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ConfigManager.class, remap = false)
public abstract class ModernTrainerConfigSyncMixin {
    @Shadow private static volatile List<?> cachedSyncPayloads;

    /**
     * Drops the cached sync payloads whenever the custom offering reports a
     * change, so they are rebuilt with it.
     */
    @Inject(method = "getSyncPayloads", at = @At("HEAD"))
    private static void liveOfferings(CallbackInfoReturnable<List<?>> callback) {
        // Cleared before DMZ's method body runs, so the same call already sees no cached list.
        // Nothing is cleared when the offering reports no change.
        if (OmegaTechnique.ensureOffering()) cachedSyncPayloads = null;
    }
}
