/*
 * Mixin invoker that lets mod code call the Status class's isSharingKi method through
 * betterki$isSharingKi.
 */
package de.sylaria.dmzbetterkiattacks.mixin.compat.dmz22;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(targets = "com.dragonminez.common.stats.character.Status", remap = false)
public interface SharingStatusAccessor {
    @Invoker("isSharingKi")
    boolean betterki$isSharingKi();
}
