/*
 * A client-side hook at the head of LivingEntity.travel that stops movement processing for the
 * entity compared by identity with Minecraft.m_91087_().f_91074_, as long as
 * OutputNetwork.clientStunTicks is above zero; every other entity on the client travels normally.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import de.sylaria.dmzbetterkiattacks.OutputNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class ClientStunTravelMixin {

    // While the local player is stunned, zero its motion and skip movement.
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true, require = 1)
    private void betterki$predictStun(Vec3 input, CallbackInfo ci) {
        if (OutputNetwork.clientStunTicks > 0
                && (Object) this == Minecraft.m_91087_().f_91074_) {
            ((LivingEntity) (Object) this).m_20256_(Vec3.f_82478_);
            // Cancelling at HEAD means none of the native travel body runs this tick, so the input
            // vector passed in is ignored entirely.
            ci.cancel();
        }
    }
}
