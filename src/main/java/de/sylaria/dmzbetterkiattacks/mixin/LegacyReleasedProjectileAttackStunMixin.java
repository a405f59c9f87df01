/*
 * Redirects a single call site, the first hasEffect test in the host's living-attack handler
 * (ordinal 0, exactly one match required). Later hasEffect calls in that handler keep the host
 * behaviour.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.MainEffects;

import de.sylaria.dmzbetterkiattacks.CombatPenalties;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The first effect check in the attack handler ignores stun when the damage
 * source counts as a recovery projectile of the checked entity.
 */
@Mixin(targets = "com.dragonminez.server.events.players.StatsEvents", remap = false)
public abstract class LegacyReleasedProjectileAttackStunMixin {
    @Redirect(method = "onLivingAttack", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;hasEffect(Lnet/minecraft/world/effect/MobEffect;)Z",
            ordinal = 0, remap = true), require = 1, allow = 1)
    private static boolean betterki$releasedRecovery(LivingEntity victim, MobEffect effect,
            LivingAttackEvent event) {
        // Effects other than stun keep the original answer. For stun, the recovery check runs only
        // when the victim actually has it, because && stops at a false hasEffect.
        return victim.m_21023_(effect)
                && (effect != MainEffects.STUN.get()
                        || !CombatPenalties.recoveryProjectile(event.getSource(), victim));
    }
}
