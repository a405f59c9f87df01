/*
 * Stops a player who has a cooperative shield from charging an eligible technique. Before the
 * normal charge handling runs, it clears the charge, tells the player and every tracking client
 * that charge is zero and not active, and cancels the handler. Otherwise the original method runs
 * unchanged.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.TechniqueChargeSyncS2C;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.Techniques;

import de.sylaria.dmzbetterkiattacks.team.CooperativeShields;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.dragonminez.server.events.players.TickHandler", remap = false)
public abstract class ShieldChargeMixin {

    @Inject(method = "handleTechniqueCharge", at = @At("HEAD"), cancellable = true)
    private static void betterki$oneShield(ServerPlayer player, StatsData data, CallbackInfo ci) {
        // The charging technique is looked up by ID in the unlocked-technique map, and eligibility
        // is judged on that entry.
        Techniques techniques = data.getTechniques();
        if (!CooperativeShields.has(player) || !CooperativeShields.eligible(
                techniques.getUnlockedTechniques().get(techniques.getChargingTechniqueId()))) return;
        techniques.clearTechniqueCharge();
        // Sending a zero, inactive charge state keeps clients from showing a charge that the
        // server has already cleared.
        NetworkHandler.sendToTrackingEntityAndSelf(
                new TechniqueChargeSyncS2C(player.m_19879_(), 0.0F, false), player);
        ci.cancel();
    }
}
