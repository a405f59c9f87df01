/*
 * Gives KiWaveEntity a synced suppressed flag and implements CooperativeWaveState on it, the same
 * scheme used for lasers. A suppressed wave skips its entire native tick and reports
 * ClashRole.NONE, so only the setters here change it: length goes into BEAM_LENGTH, and aim goes
 * into FIXED_YAW, FIXED_PITCH and the entity rotation. Because all of these are synced entries,
 * clients draw the wave with the values the server wrote.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;

import de.sylaria.dmzbetterkiattacks.team.CooperativeWaveState;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = KiWaveEntity.class)
public abstract class CooperativeWaveMixin implements CooperativeWaveState {
    /**
     * KiWaveEntity's own data accessors, shadowed so the setters write the same entries the native
     * wave code reads.
     */
    @Shadow(remap = false) @Final private static EntityDataAccessor<Float> FIXED_YAW;
    @Shadow(remap = false) @Final private static EntityDataAccessor<Float> FIXED_PITCH;
    @Shadow(remap = false) @Final private static EntityDataAccessor<Float> BEAM_LENGTH;
    /**
     * A single boolean entry per wave. It defaults to false in defineSynchedData and must exist
     * before the getter or setter run.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> betterki$SUPPRESSED =
            SynchedEntityData.m_135353_(KiWaveEntity.class, EntityDataSerializers.f_135035_);

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void betterki$define(CallbackInfo ci) {
        ((KiWaveEntity) (Object) this).m_20088_().m_135372_(betterki$SUPPRESSED, false);
    }

    @Override
    public boolean betterki$suppressed() {
        return ((KiWaveEntity) (Object) this).m_20088_().m_135370_(betterki$SUPPRESSED);
    }

    @Override
    public void betterki$suppressed(boolean suppressed) {
        ((KiWaveEntity) (Object) this).m_20088_().m_135381_(betterki$SUPPRESSED, suppressed);
    }

    /**
     * The value is written unclamped, so the caller supplies the final beam length.
     */
    @Override
    public void betterki$length(float length) {
        ((KiWaveEntity) (Object) this).m_20088_().m_135381_(BEAM_LENGTH, length);
    }

    /**
     * Writing both the fixed angles and the rotation through m_146922_ and m_146926_ keeps the
     * synced aim and the entity's own rotation equal.
     */
    @Override
    public void betterki$direction(float yaw, float pitch) {
        KiWaveEntity wave = (KiWaveEntity) (Object) this;
        wave.m_20088_().m_135381_(FIXED_YAW, yaw);
        wave.m_20088_().m_135381_(FIXED_PITCH, pitch);
        wave.m_146922_(yaw);
        wave.m_146926_(pitch);
    }

    /**
     * Cancelling at HEAD stops every native per-tick update while suppressed, so the wave holds
     * the state last set by group code.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void betterki$suppressTick(CallbackInfo ci) {
        if (betterki$suppressed()) ci.cancel();
    }

    @Inject(method = "getClashRole", at = @At("HEAD"), cancellable = true, remap = false)
    private void betterki$suppressClashRole(CallbackInfoReturnable<AbstractKiProjectile.ClashRole> cir) {
        // NONE replaces the native clash role only while the flag is set.
        if (betterki$suppressed()) {
            cir.setReturnValue(AbstractKiProjectile.ClashRole.NONE);
        }
    }
}
