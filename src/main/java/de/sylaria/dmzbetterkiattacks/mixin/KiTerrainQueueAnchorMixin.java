/*
 * Applies the same anchor veto, plus structure protection, to the per-position check of
 * DragonMineZ's `KiGriefGate` inner class. The gate's own level and source entity are reused for
 * every position it checks.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import de.sylaria.dmzbetterkiattacks.terrain.KiTerrainAnchor;
import de.sylaria.dmzbetterkiattacks.worldgen.StructureProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.dragonminez.common.init.MainGameRules$KiGriefGate", remap = false)
public abstract class KiTerrainQueueAnchorMixin {
    /**
     * Shadowed final fields of the gate, read here so the hook's signature matches `canGrief`,
     * which only receives the position.
     */
    @Shadow @Final private Level level;
    @Shadow @Final private Entity source;

    @Inject(method = "canGrief", at = @At("HEAD"), cancellable = true, require = 1)
    private void betterki$anchor(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Either protection alone is enough to block the position. Otherwise the original check
        // runs.
        if (KiTerrainAnchor.protects(this.level, pos, this.source) || StructureProtection.ki(this.level, pos)) {
            cir.setReturnValue(false);
        }
    }
}
