/*
 * Anchors ki waves to their owner the way the laser hand mixin anchors beams. During tick, just
 * before its first isFiring() call, a wave that is in manual phase 1 or solo-push mode and not
 * clash-locked is placed back relative to its living owner. The clash yaw and pitch are saved
 * before the placement and reapplied through CooperativeWaveState, so the wave keeps that
 * direction.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.KiWaveEntity;

import de.sylaria.dmzbetterkiattacks.team.CooperativeWaveState;
import de.sylaria.dmzbetterkiattacks.team.NativeManualState;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KiWaveEntity.class)
public abstract class ManualWaveOriginMixin implements NativeManualState {
    @Shadow(remap = false)
    private void updatePositionRelativeToOwner(LivingEntity owner, boolean igniteOwner) {
    }

    /**
     * Reapplies DMZ's owner-relative placement to the wave while keeping the
     * current clash yaw and pitch as its direction.
     */
    @Override
    public void betterki$updateHand() {
        KiWaveEntity wave = (KiWaveEntity) (Object) this;
        if (!(wave.m_19749_() instanceof LivingEntity owner)) return;
        float yaw = wave.getClashYaw();
        float pitch = wave.getClashPitch();
        // The owner check is done only in betterki$updateHand, not in the tick hook, so a wave
        // without a living owner returns there unchanged.
        updatePositionRelativeToOwner(owner, true);
        ((CooperativeWaveState) wave).betterki$direction(yaw, pitch);
    }

    @Inject(method = "tick",
            at = @At(value = "INVOKE",
                    target = "Lcom/dragonminez/common/init/entities/ki/KiWaveEntity;isFiring()Z",
                    ordinal = 0, remap = false))
    private void betterki$hand(CallbackInfo callback) {
        KiWaveEntity wave = (KiWaveEntity) (Object) this;
        // Either manual phase 1 or solo push is enough; a clash-locked wave is left in place.
        if (betterki$manualPhase() != 1 && !betterki$soloPush()) return;
        if (wave.isClashLocked()) return;
        betterki$updateHand();
    }
}
