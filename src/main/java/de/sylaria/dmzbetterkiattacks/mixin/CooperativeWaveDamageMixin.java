/*
 * On the server, takes over damage and hit rewards for any ki projectile registered in a
 * NativeCooperativeGroup under its m_20148_ id. applyDamageOrHeal returns the group's hit result
 * instead of running natively, and onSuccessfulHit is replaced by the group's reward. Projectiles
 * with no group, and any call on the client side, fall through to the native code.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;

import de.sylaria.dmzbetterkiattacks.team.CooperativeHitHistory;
import de.sylaria.dmzbetterkiattacks.team.NativeCooperativeGroup;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractKiProjectile.class, remap = false)
public abstract class CooperativeWaveDamageMixin implements CooperativeHitHistory {
    @Inject(method = "applyDamageOrHeal", at = @At("HEAD"), cancellable = true)
    private void betterki$hit(Entity target, float amount, CallbackInfoReturnable<Boolean> cir) {
        AbstractKiProjectile wave = (AbstractKiProjectile) (Object) this;
        // When m_5776_() is true the native damage code runs unchanged.
        if (wave.m_9236_().m_5776_()) return;
        var group = NativeCooperativeGroup.lookup(wave.m_20148_());
        // Setting the return value cancels the native damage, so the group alone decides what
        // happens to the target and what is reported.
        if (group != null) cir.setReturnValue(group.hit(wave, target, amount));
    }

    @Inject(method = "onSuccessfulHit", at = @At("HEAD"), cancellable = true)
    private void betterki$reward(Entity target, CallbackInfo ci) {
        AbstractKiProjectile wave = (AbstractKiProjectile) (Object) this;
        // While NativeCooperativeGroup.rewarding() reports true the native reward runs, so a
        // reward that leads back into this method is not routed to the group a second time.
        if (wave.m_9236_().m_5776_() || NativeCooperativeGroup.rewarding()) return;
        var group = NativeCooperativeGroup.lookup(wave.m_20148_());
        if (group != null) {
            // The native reward is cancelled only when a group handled it; ungrouped projectiles
            // reward normally.
            group.reward(target);
            ci.cancel();
        }
    }
}
