/*
 * Adds a synced suppressed flag to KiBlastEntity and implements CooperativeWaveState on it, so
 * cooperative group code can hide a ball and aim it. While the flag is set, entity and block hits
 * are cancelled, the clash role reads NONE, and the native onKiTick never runs. Instead, on the
 * server, the ball is handed to whichever group is registered under its m_20148_ id, and that
 * group moves it with follow. Ball length is ignored because only direction applies to balls.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;

import de.sylaria.dmzbetterkiattacks.omega.CooperativeOmegaGroup;
import de.sylaria.dmzbetterkiattacks.team.CooperativeWaveState;
import de.sylaria.dmzbetterkiattacks.team.NativeCooperativeBallGroup;
import de.sylaria.dmzbetterkiattacks.team.NativeCooperativeGroup;
import de.sylaria.dmzbetterkiattacks.team.VictoryCooperativeGroup;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = KiBlastEntity.class)
public abstract class CooperativeBallMixin implements CooperativeWaveState {
    /**
     * One accessor shared by every KiBlastEntity; because it lives in synced entity data, the
     * client renderer hook reads the same flag the server sets.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> betterki$SUPPRESSED =
            SynchedEntityData.m_135353_(KiBlastEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Every ball starts unsuppressed; the entry must be defined here before the getter or setter
     * below touch it.
     */
    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void betterki$define(CallbackInfo ci) {
        ((KiBlastEntity) (Object) this).m_20088_().m_135372_(betterki$SUPPRESSED, false);
    }

    @Override
    public boolean betterki$suppressed() {
        return ((KiBlastEntity) (Object) this).m_20088_().m_135370_(betterki$SUPPRESSED);
    }

    @Override
    public void betterki$suppressed(boolean suppressed) {
        ((KiBlastEntity) (Object) this).m_20088_().m_135381_(betterki$SUPPRESSED, suppressed);
    }

    @Override
    public void betterki$length(float length) {
        // Balls have no length to apply.
    }

    /**
     * Only the entity rotation is set; unlike the wave and laser hooks there are no fixed-angle
     * data entries to write.
     */
    @Override
    public void betterki$direction(float yaw, float pitch) {
        KiBlastEntity ball = (KiBlastEntity) (Object) this;
        ball.m_146922_(yaw);
        ball.m_146926_(pitch);
    }

    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true)
    private void betterki$entityHit(EntityHitResult hit, CallbackInfo ci) {
        // A suppressed ball has no hit effects of any kind; block hits are cancelled the same way
        // below.
        if (betterki$suppressed()) ci.cancel();
    }

    @Inject(method = "onHitBlock", at = @At("HEAD"), cancellable = true)
    private void betterki$blockHit(BlockHitResult hit, CallbackInfo ci) {
        if (betterki$suppressed()) ci.cancel();
    }

    /**
     * Unsuppressed balls return at once and run their native tick.
     */
    @Inject(method = "onKiTick", at = @At("HEAD"), cancellable = true, remap = false)
    private void betterki$nativeFollower(CallbackInfo ci) {
        if (!betterki$suppressed()) return;
        KiBlastEntity ball = (KiBlastEntity) (Object) this;
        // Group steering happens only when m_5776_() is false. The cancel at the end still applies
        // on both sides.
        if (!ball.m_9236_().m_5776_()) {
            var group = NativeCooperativeGroup.lookup(ball.m_20148_());
            // When f_19797_ reaches getMaxLife(), a ball with a group and an owner asks the group
            // to drop the owner's m_20148_ id. Otherwise the ball calls m_146870_ on itself.
            if (ball.f_19797_ >= ball.getMaxLife()) {
                if (group != null && ball.m_19749_() != null) group.leave(ball.m_19749_().m_20148_());
                else ball.m_146870_();
            } else if (group instanceof NativeCooperativeBallGroup balls) {
                balls.follow(ball);
            } else if (group instanceof CooperativeOmegaGroup omegas) {
                omegas.follow(ball);
            } else if (group instanceof VictoryCooperativeGroup victories) {
                victories.follow(ball);
            }
        }
        ci.cancel();
    }

    @Inject(method = "getClashRole", at = @At("HEAD"), cancellable = true, remap = false)
    private void betterki$role(CallbackInfoReturnable<AbstractKiProjectile.ClashRole> cir) {
        // While suppressed, NONE replaces whatever role the native method would compute.
        if (betterki$suppressed()) cir.setReturnValue(AbstractKiProjectile.ClashRole.NONE);
    }
}
