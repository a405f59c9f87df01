/*
 * Lets CombatPenalties decide whether a stun blocks the three instant-transmission packet
 * handlers. Each handler's call to Status.isStunned is swapped for CombatPenalties.blocksTeleport,
 * which also receives the player. So the teleport rule can depend on more than the raw stun flag.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.character.Status;

import de.sylaria.dmzbetterkiattacks.CombatPenalties;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = {
        "com.dragonminez.common.network.C2S.InstantTransmissionTapC2S",
        "com.dragonminez.common.network.C2S.InstantTransmissionTravelC2S",
        "com.dragonminez.common.network.C2S.InstantTransmissionTravelToPlayerC2S"
}, remap = false)
public abstract class TeleportStunMixin {

    // Two lambda names are listed so that one injector can match whichever of them a given target
    // class holds; the player and stats are taken from the lambda's arguments.
    @Redirect(
            method = {
                    "lambda$handle$1(Lnet/minecraft/server/level/ServerPlayer;Lcom/dragonminez/common/stats/StatsData;)V",
                    "lambda$handle$0(Lnet/minecraft/server/level/ServerPlayer;Lcom/dragonminez/common/stats/StatsData;)V"
            },
            at = @At(value = "INVOKE",
                    target = "Lcom/dragonminez/common/stats/character/Status;isStunned()Z"),
            require = 1, allow = 1
    )
    private boolean betterki$teleportRule(Status status, ServerPlayer player, StatsData stats) {
        return CombatPenalties.blocksTeleport(status, player);
    }
}
