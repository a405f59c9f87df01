/*
 * Lets SoloChannelMovement rewrite a player's movement input before LivingEntity.travel uses it;
 * other living entities keep their input.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import de.sylaria.dmzbetterkiattacks.SoloChannelMovement;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(LivingEntity.class)
public abstract class ManualMovementTravelMixin {
    /**
     * The argument is swapped at the method head, so the whole of travel sees the replaced vector.
     */
    @ModifyVariable(method = "travel", at = @At("HEAD"), argsOnly = true)
    private Vec3 betterki$axis(Vec3 input) {
        return ((Object) this instanceof Player player)
                ? SoloChannelMovement.input(player, input) : input;
    }
}
