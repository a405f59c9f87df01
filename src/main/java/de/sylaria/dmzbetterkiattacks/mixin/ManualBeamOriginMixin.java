/*
 * Anchors ki laser beams to their owner's hand. At the start of each tick, a beam that is in
 * manual phase 1 or solo-push mode, is not clash-locked and has a living owner is placed back
 * relative to that owner. The clash yaw and pitch are saved before the placement and reapplied
 * through CooperativeWaveState afterwards, so the beam keeps that direction.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.KiLaserEntity;

import de.sylaria.dmzbetterkiattacks.team.CooperativeWaveState;
import de.sylaria.dmzbetterkiattacks.team.NativeManualState;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KiLaserEntity.class)
public abstract class ManualBeamOriginMixin implements NativeManualState {
    /**
     * Declared only so this mixin can call DMZ's private placement method; the empty body is never
     * used in place of the target's own.
     */
    @Shadow(remap = false)
    private void updatePositionRelativeToOwner(LivingEntity owner) {
    }

    /**
     * Moves the beam back to its living owner's hand while keeping the
     * current clash yaw and pitch as its direction.
     */
    @Override
    public void betterki$updateHand() {
        KiLaserEntity laser = (KiLaserEntity) (Object) this;
        if (!(laser.m_19749_() instanceof LivingEntity owner)) return;
        // Captured before the owner-relative update, so the direction set afterwards is the one
        // the beam had, whatever that update changes.
        float yaw = laser.getClashYaw();
        float pitch = laser.getClashPitch();
        updatePositionRelativeToOwner(owner);
        ((CooperativeWaveState) laser).betterki$direction(yaw, pitch);
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void betterki$hand(CallbackInfo callback) {
        KiLaserEntity laser = (KiLaserEntity) (Object) this;
        // Either condition alone is enough. A clash-locked beam is never moved.
        if ((betterki$manualPhase() == 1 || betterki$soloPush())
                && !laser.isClashLocked()
                && laser.m_19749_() instanceof LivingEntity)
            betterki$updateHand();
    }
}
