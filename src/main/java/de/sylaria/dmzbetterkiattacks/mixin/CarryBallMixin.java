/*
 * Adds a carry mode to ki blasts that lets one blast hit each target only once. Entity hits are
 * filtered at the start of onHitEntity against the projectile's recorded hit-target UUIDs. A
 * successful native damage call attaches the carry and records the target. Once the target is
 * being carried, the rest of the native hit handling is skipped, and the carry is released when
 * the ball explodes. The ball's detonation fields are also exposed through NativeBallLifecycle so
 * another ball can read or take over its detonation state.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.sylaria.dmzbetterkiattacks.clash.ModernClashHooks;
import de.sylaria.dmzbetterkiattacks.team.AttackCarry;
import de.sylaria.dmzbetterkiattacks.team.NativeBallLifecycle;
import de.sylaria.dmzbetterkiattacks.team.NativeCarryHistory;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KiBlastEntity.class)
public abstract class CarryBallMixin implements NativeBallLifecycle {
    @Shadow(remap = false)
    private boolean isDetonating;

    @Shadow(remap = false)
    private float currentDetonationRadius;

    @Shadow(remap = false)
    private float maxDetonationRadius;

    @Shadow(remap = false)
    protected abstract void explodeAndDie();

    public boolean betterki$detonating() {
        return isDetonating;
    }

    public float betterki$currentRadius() {
        return currentDetonationRadius;
    }

    public float betterki$maxRadius() {
        return maxDetonationRadius;
    }

    public void betterki$detonate() {
        explodeAndDie();
    }

    /**
     * Copies the detonating flag and both radii from previous, so this ball resumes that
     * detonation at the same radius instead of starting fresh.
     */
    public void betterki$copyDetonation(NativeBallLifecycle previous) {
        isDetonating = previous.betterki$detonating();
        currentDetonationRadius = previous.betterki$currentRadius();
        maxDetonationRadius = previous.betterki$maxRadius();
    }

    /**
     * Cancels the whole hit when this ball is eligible for a carry and the hit entity's UUID,
     * taken through ModernClashHooks.hittable, is already in the hit history. The check only runs
     * when m_5776_ on the ball's level is false.
     */
    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true)
    private void betterki$once(EntityHitResult hit, CallbackInfo ci) {
        var ball = (KiBlastEntity) (Object) this;
        if (!ball.m_9236_().m_5776_() && AttackCarry.eligible(ball)
                && ((NativeCarryHistory) ball).betterki$nativeHitHistory().contains(
                ModernClashHooks.hittable(hit.m_82443_()).m_20148_())) ci.cancel();
    }

    /** Arms the carry only after the native hit succeeds and records the target in the hit history. */
    @WrapOperation(method = "onHitEntity", at = @At(value = "INVOKE",
            target = "Lcom/dragonminez/common/init/entities/ki/KiBlastEntity;applyDamageOrHeal(Lnet/minecraft/world/entity/Entity;F)Z",
            remap = false))
    private boolean betterki$nativeInitialHit(KiBlastEntity ball,
            Entity target, float amount,
            Operation<Boolean> original) {
        // The native damage runs first; the carry is attached only if it reports a hit.
        var hit = original.call(ball, target, amount);
        // The UUID is recorded only when attach succeeds, so a hit that landed without a carry
        // does not block later hits. The native result is returned unchanged.
        if (hit && AttackCarry.attach(ball, target)) {
            ((NativeCarryHistory) ball).betterki$nativeHitHistory()
                    .add(ModernClashHooks.hittable(target).m_20148_());
        }
        return hit;
    }

    /**
     * When AttackCarry reports this ball is carrying the hit entity, the remainder of onHitEntity
     * from the isControllable call onward is skipped.
     */
    @Inject(method = "onHitEntity", at = @At(value = "INVOKE",
            target = "Lcom/dragonminez/common/init/entities/ki/KiBlastEntity;isControllable()Z",
            remap = false), cancellable = true)
    private void betterki$continueAfterNativeHit(EntityHitResult hit,
            CallbackInfo ci) {
        var ball = (KiBlastEntity) (Object) this;
        if (AttackCarry.carrying(ball, hit.m_82443_())) ci.cancel();
    }

    /** Releases the carry when the ball detonates. */
    @Inject(method = "explodeAndDie", at = @At("HEAD"), remap = false)
    private void betterki$endCarry(CallbackInfo ci) {
        // Runs at HEAD, before the native detonation, and also when betterki$detonate triggers
        // explodeAndDie.
        AttackCarry.release((KiBlastEntity) (Object) this);
    }
}
