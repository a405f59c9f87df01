package de.sylaria.dmzbetterkiattacks.mixin;

import de.sylaria.dmzbetterkiattacks.tribeam.NeoTriBeamConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(targets = "com.dragonminez.server.events.players.combat.KiTechniqueHandler$TriBeam",
        remap = false)
public abstract class NeoTriBeamFollowUpMixin {
    /**
     * Replaces DMZ's follow-up limit of 3 with the configured one while the
     * Neo Tri-Beam config is enabled.
     */
    @ModifyConstant(method = "onNeoFired",
            constant = @Constant(intValue = 3), require = 1, allow = 1)
    private static int betterki$followUpLimit(int original) {
        // Exactly one literal 3 in onNeoFired is replaced. ModernNeoHudMixin uses the same rule to
        // show remaining shots.
        return NeoTriBeamConfig.ENABLED.get()
                ? NeoTriBeamConfig.FOLLOW_UPS.get() : original;
    }
}
