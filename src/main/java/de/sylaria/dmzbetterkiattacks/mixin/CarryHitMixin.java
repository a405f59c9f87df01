/*
 * Exposes the projectile's native beamHitTargets set as its hit history for NativeCarryHistory.
 * After applyBeamHit returns, it attaches a carry, but only for ki waves and only when the beam
 * hit landed.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;

import de.sylaria.dmzbetterkiattacks.team.AttackCarry;
import de.sylaria.dmzbetterkiattacks.team.NativeCarryHistory;

import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractKiProjectile.class, remap = false)
public abstract class CarryHitMixin implements NativeCarryHistory {
    @Shadow
    @Final
    private Set<UUID> beamHitTargets;

    /**
     * Returns the live set itself, so UUIDs that callers add go straight into the native beam hit
     * tracking.
     */
    public Set<UUID> betterki$nativeHitHistory() {
        return beamHitTargets;
    }

    @Inject(method = "applyBeamHit", at = @At("RETURN"))
    private void betterki$waveCarry(LivingEntity target, CallbackInfoReturnable<Boolean> cir) {
        var attack = (AbstractKiProjectile) (Object) this;
        // Other projectile kinds, and beam hits that return false, leave the carry untouched.
        if (attack instanceof KiWaveEntity && cir.getReturnValueZ()) {
            AttackCarry.attach(attack, target);
        }
    }
}
