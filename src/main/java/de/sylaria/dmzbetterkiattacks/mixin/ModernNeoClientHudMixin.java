/*
 * Takes over DMZ's client setTriBeamFollowUpWindow. The original method never runs: the follow-up
 * deadline is set here, and NeoFollowUpHud is touched only to clear it.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import de.sylaria.dmzbetterkiattacks.client.NeoFollowUpHud;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.dragonminez.client.events.ClientStatsEvents", remap = false)
public abstract class ModernNeoClientHudMixin {
    @Shadow private static long triBeamFollowUpUntil;

    @Inject(method = "setTriBeamFollowUpWindow", at = @At("HEAD"), cancellable = true)
    private static void windowWithoutTitle(int ticks, CallbackInfo callback) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The deadline is the world game time plus the ticks, or 0 when no world is loaded or the
        // count is not positive. Example: game time 1000 with 40 ticks gives 1040.
        triBeamFollowUpUntil = minecraft.f_91073_ == null || ticks <= 0
                ? 0L : minecraft.f_91073_.m_46467_() + ticks;
        if (ticks <= 0) NeoFollowUpHud.show(0, 0);
        callback.cancel();
    }
}
