/*
 * Keeps the player's Neo Tri-Beam HUD in step with server state. After each Neo fire, the player's
 * entry in DMZ's follow-up map is read through ModernNeoFollowUpState, and the remaining ticks and
 * shots go to LegacyNeoNetwork.hud. When no entry exists, and after close, zeros are sent instead.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;

import de.sylaria.dmzbetterkiattacks.tribeam.LegacyNeoNetwork;
import de.sylaria.dmzbetterkiattacks.tribeam.NeoTriBeamConfig;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.dragonminez.server.events.players.combat.KiTechniqueHandler$TriBeam",
        remap = false)
public abstract class ModernNeoHudMixin {
    /**
     * The value type is private to DMZ, so entries are read as Object and cast to the accessor
     * interface.
     */
    @Shadow @Final private static Map<UUID, ?> FOLLOW_UPS;

    /**
     * Sends the server's follow-up state (remaining ticks and shots) to the
     * player's HUD after DMZ's fire handler has run.
     */
    @Inject(method = "onNeoFired", at = @At("RETURN"))
    private static void fired(ServerPlayer player, KiBlastEntity payload, int life,
                              CallbackInfo callback) {
        Object value = FOLLOW_UPS.get(player.m_20148_());
        if (value instanceof ModernNeoFollowUpState state) {
            // This limit matches the follow-up constant that NeoTriBeamFollowUpMixin replaces: the
            // configured count when enabled, otherwise 3.
            int limit = NeoTriBeamConfig.ENABLED.get()
                    ? NeoTriBeamConfig.FOLLOW_UPS.get() : 3;
            // Both values are clamped at 0. Example: an expiry tick of 1200 at server tick 1150,
            // with 1 shot fired of 3, sends 50 and 2.
            LegacyNeoNetwork.hud(player,
                    Math.max(0, state.betterki$expiresTick() - player.f_8924_.m_129921_()),
                    Math.max(0, limit - state.betterki$shotsFired()));
        } else {
            LegacyNeoNetwork.hud(player, 0, 0);
        }
    }

    @Inject(method = "close", at = @At("RETURN"))
    private static void closed(ServerPlayer player, CallbackInfo callback) {
        LegacyNeoNetwork.hud(player, 0, 0);
    }
}
