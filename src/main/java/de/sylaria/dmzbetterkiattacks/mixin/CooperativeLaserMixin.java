/*
 * Gives KiLaserEntity a synced suppressed flag and implements CooperativeLaserState, so group code
 * can hide a laser, set its beam length and fix its aim. While suppressed, the whole native tick
 * is skipped and the clash role reads NONE, so the laser changes only through these setters.
 * Length and angles are written into the entity's own synced entries, which are shadowed here, so
 * the values the server sets are the ones clients read.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiLaserEntity;

import de.sylaria.dmzbetterkiattacks.team.CooperativeLaserState;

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

@Mixin(value = KiLaserEntity.class)
public abstract class CooperativeLaserMixin implements CooperativeLaserState {
    /**
     * The shadowed accessors are KiLaserEntity's own entries, so writes below change the same data
     * its native code and renderer read.
     */
    @Shadow(remap = false) @Final private static EntityDataAccessor<Float> FIXED_YAW;
    @Shadow(remap = false) @Final private static EntityDataAccessor<Float> FIXED_PITCH;
    @Shadow(remap = false) @Final private static EntityDataAccessor<Float> BEAM_LENGTH;
    /**
     * Each laser starts unsuppressed; defined at TAIL of defineSynchedData so the entry exists
     * before any getter or setter call.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> betterki$SUPPRESSED =
            SynchedEntityData.m_135353_(KiLaserEntity.class, EntityDataSerializers.f_135035_);

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void betterki$define(CallbackInfo ci) {
        ((KiLaserEntity) (Object) this).m_20088_().m_135372_(betterki$SUPPRESSED, false);
    }

    @Override
    public boolean betterki$suppressed() {
        return ((KiLaserEntity) (Object) this).m_20088_().m_135370_(betterki$SUPPRESSED);
    }

    @Override
    public void betterki$suppressed(boolean suppressed) {
        ((KiLaserEntity) (Object) this).m_20088_().m_135381_(betterki$SUPPRESSED, suppressed);
    }

    /**
     * Written as given, with no clamping, so callers must pass the final length.
     */
    @Override
    public void betterki$length(float length) {
        ((KiLaserEntity) (Object) this).m_20088_().m_135381_(BEAM_LENGTH, length);
    }

    /**
     * Angles go both into FIXED_YAW and FIXED_PITCH and into the entity rotation through m_146922_
     * and m_146926_, keeping the two in agreement.
     */
    @Override
    public void betterki$direction(float yaw, float pitch) {
        KiLaserEntity laser = (KiLaserEntity) (Object) this;
        laser.m_20088_().m_135381_(FIXED_YAW, yaw);
        laser.m_20088_().m_135381_(FIXED_PITCH, pitch);
        laser.m_146922_(yaw);
        laser.m_146926_(pitch);
    }

    /**
     * With the tick cancelled, none of the native per-tick logic runs, so a suppressed laser stays
     * wherever the setters last put it.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void betterki$suppressTick(CallbackInfo ci) {
        if (betterki$suppressed()) ci.cancel();
    }

    @Inject(method = "getClashRole", at = @At("HEAD"), cancellable = true, remap = false)
    private void betterki$suppressClashRole(CallbackInfoReturnable<AbstractKiProjectile.ClashRole> cir) {
        // While suppressed, NONE replaces the role the native method would compute.
        if (betterki$suppressed()) {
            cir.setReturnValue(AbstractKiProjectile.ClashRole.NONE);
        }
    }
}
