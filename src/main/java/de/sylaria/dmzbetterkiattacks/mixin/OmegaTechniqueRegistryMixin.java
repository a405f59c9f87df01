/*
 * After PredefinedTechniques.init finishes, registers the Omega technique and then the legacy Neo
 * Tri Beam, so both sit alongside the native predefined techniques.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.techniques.PredefinedTechniques;

import de.sylaria.dmzbetterkiattacks.omega.OmegaTechnique;
import de.sylaria.dmzbetterkiattacks.tribeam.LegacyNeoTriBeam;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PredefinedTechniques.class, remap = false)
public abstract class OmegaTechniqueRegistryMixin {

    @Inject(method = "init", at = @At("TAIL"))
    private void betterki$omega(final CallbackInfo ci) {
        OmegaTechnique.register();
        LegacyNeoTriBeam.register();
    }
}
