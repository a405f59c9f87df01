/*
 * Lets `KiTerrainAnchor` veto DragonMineZ's `canKiGrief` rule; when the anchor does not protect
 * the position, the original rule decides.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.MainGameRules;

import de.sylaria.dmzbetterkiattacks.terrain.KiTerrainAnchor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MainGameRules.class, remap = false)
public abstract class KiTerrainAnchorMixin {
    @Inject(method = "canKiGrief", at = @At("HEAD"), cancellable = true, require = 1)
    private static void betterki$anchor(Level level, BlockPos pos, Entity source, CallbackInfoReturnable<Boolean> cir) {
        // The hook can only deny griefing; it never grants it.
        if (KiTerrainAnchor.protects(level, pos, source)) cir.setReturnValue(false);
    }
}
