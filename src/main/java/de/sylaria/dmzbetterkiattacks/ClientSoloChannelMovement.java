/*
 * Rewrites the local player's movement input while a solo channeled attack is active. Only forward
 * and back stay live, and they are read straight from the keys. viewLocked reports a separate
 * case: a firing, action- and movement-restricted Ki attack that NativeClientMovement does not
 * mark as steerable.
 */
package de.sylaria.dmzbetterkiattacks;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.character.Status;
import com.dragonminez.common.stats.techniques.TechniqueDispatcher;

import de.sylaria.dmzbetterkiattacks.clash.NativeClientMovement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side movement input while a solo channeled attack is active. */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks", value = Dist.CLIENT)
public final class ClientSoloChannelMovement {

    /** Whether the local player's view is locked by a firing, restricted Ki attack
     *  that cannot be steered. */
    public static boolean viewLocked() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // There is no local player before a world is joined, so the view counts as unlocked.
        if (player == null) return false;
        StatsData data = StatsProvider.get(StatsCapability.INSTANCE, player).orElse(null);
        // All four conditions must hold. Any one failing, including a missing stats capability,
        // leaves the view free.
        return data != null
                && TechniqueDispatcher.isActionRestrictedKiAttack(player, data)
                && TechniqueDispatcher.isMovementRestrictedKiAttack(player, data)
                && TechniqueDispatcher.isFiringKiAttack(player)
                && !NativeClientMovement.steerable(player);
    }

    /**
     * LOWEST priority runs this listener after the others, so its overwrite of the input is the
     * final one.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void input(MovementInputUpdateEvent event) {
        if (SoloChannelMovement.attack(event.getEntity()) == null) return;
        StatsData data = StatsProvider.get(StatsCapability.INSTANCE, event.getEntity()).orElse(null);
        // If the attack exists but SoloChannelMovement refuses movement, the input is left as the
        // other listeners set it.
        if (!SoloChannelMovement.allowed(event.getEntity(), data)) return;

        Status status = data.getStatus();
        // These states keep the default input handling instead of this rewrite.
        if (status.isStunned() || NativeClientMovement.extraLocked(data)
                || status.isActionCharging() || status.isChargingKi()
                || status.getPotaraPoseTimer() > 0) {
            return;
        }

        // Drop strafing and jumping; forward/back come straight from the movement keys.
        Input input = event.getInput();
        input.f_108566_ = 0.0f;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
        Minecraft mc = Minecraft.m_91087_();
        // The forward and back flags are re-read from the key mappings, which discards any earlier
        // listener's edits to them.
        input.f_108568_ = mc.f_91066_.f_92085_.m_90857_();
        input.f_108569_ = mc.f_91066_.f_92087_.m_90857_();
        // Forward alone gives 1 - 0 = 1, back alone gives -1, and both keys held cancel to 0.
        input.f_108567_ = (input.f_108568_ ? 1 : 0) - (input.f_108569_ ? 1 : 0);
    }
}
