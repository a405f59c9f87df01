/*
 * Reads the shot count and expiry tick of DMZ's Tri-Beam follow-up entries; ModernNeoHudMixin uses
 * them to send the remaining ticks and shots.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets =
        "com.dragonminez.server.events.players.combat.KiTechniqueHandler$TriBeam$FollowUp",
        remap = false)
public interface ModernNeoFollowUpState {
    @Accessor("shotsFired")
    int betterki$shotsFired();

    @Accessor("expiresTick")
    int betterki$expiresTick();
}
