/*
 * Hooks the store into local slot 15 of handleTechniqueCharge; player and data are that method's
 * leading parameters, captured alongside the value.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.server.events.players.TickHandler;

import de.sylaria.dmzbetterkiattacks.PlayerOutput;
import de.sylaria.dmzbetterkiattacks.TechniquePolicy;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Clamps the player's technique charge output while a technique is charging. */
@Mixin(value = TickHandler.class, remap = false, priority = 900)
public abstract class OutputLimitMixin {

    /**
     * Slot 15 depends on the native method's local layout. Setting require and allow to 1 makes
     * loading fail unless exactly one store matches, rather than silently editing a different
     * variable.
     */
    @ModifyVariable(method = "handleTechniqueCharge",
            at = @At("STORE"), index = 15, require = 1, allow = 1)
    private static float output(final float actual, final ServerPlayer player, final StatsData data) {
        // When no technique is charging, the stored value passes through unchanged.
        return TechniquePolicy.charging(data) ? PlayerOutput.limit(player, actual) : actual;
    }
}
