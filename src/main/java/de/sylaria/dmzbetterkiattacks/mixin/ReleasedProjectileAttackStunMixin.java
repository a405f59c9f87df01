/*
 * Lets a player keep defending against their own recovery projectile while stunned or downed.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.sylaria.dmzbetterkiattacks.CombatPenalties;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "com.dragonminez.server.events.players.StatsEvents", remap = false)
public abstract class ReleasedProjectileAttackStunMixin {

    /**
     * Wraps the single stunned-or-downed check in onLivingAttack, reading the attack source from
     * the event argument.
     */
    @WrapOperation(
            method = "onLivingAttack",
            at = @At(value = "INVOKE",
                    target = "Lcom/dragonminez/server/events/players/StatsEvents;isStunnedOrDowned(Lnet/minecraft/world/entity/LivingEntity;)Z"),
            require = 1,
            allow = 1
    )
    private static boolean betterki$releasedRecovery(
            LivingEntity owner,
            Operation<Boolean> original,
            LivingAttackEvent event) {
        // A recovery projectile makes the check report false without calling the original; any
        // other source falls through to the normal stunned-or-downed result.
        return !CombatPenalties.recoveryProjectile(event.getSource(), owner)
                && original.call(owner);
    }
}
