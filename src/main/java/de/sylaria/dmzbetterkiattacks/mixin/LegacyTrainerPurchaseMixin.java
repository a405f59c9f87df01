/*
 * Adds a proximity rule to purchase packets for the Omega blaster, neo_kikoho and kikoho. The
 * purchase continues only if a living master near the player offers that skill and has no
 * disposition blocker for the player. Offerings come from the skills config, keyed by lower-cased
 * master name, with the "default" list used for masters that have no entry. Other actions and
 * skills pass through, and a failed check cancels the host handler before it runs.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.alignment.NpcDispositionService;
import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.init.entities.MastersEntity;
import com.dragonminez.common.network.C2S.UpdateSkillC2S;
import com.dragonminez.common.stats.StatsData;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = UpdateSkillC2S.class, remap = false)
public abstract class LegacyTrainerPurchaseMixin {
    @Shadow @Final private String skillName;
    @Shadow @Final private UpdateSkillC2S.SkillAction action;

    @Inject(method = "lambda$handle$0", at = @At("HEAD"), cancellable = true)
    private void betterki$nearbyTrainer(ServerPlayer player, StatsData stats,
            CallbackInfo callback) {
        if (this.action != UpdateSkillC2S.SkillAction.PURCHASE
                || (!"betterki_omega_blaster".equals(this.skillName)
                        && !"neo_kikoho".equals(this.skillName)
                        && !"kikoho".equals(this.skillName))) {
            return;
        }
        final Map<String, List<String>> offered = ConfigManager.getSkillsConfig()
                .getSkillOfferings();
        // Collects masters whose boxes intersect the player's bounding box grown by 10 blocks on
        // every side.
        final boolean nearby = player.m_284548_()
                .m_45976_(MastersEntity.class,
                        player.m_20191_().m_82400_(10.0)).stream()
                .anyMatch(master -> {
                    final String name = master.getMasterName();
                    // For example, a master named "Alpha" looks up "alpha"; if that key is missing
                    // the default list is used, and if that is missing too, skills is null and the
                    // master does not count.
                    final List<String> skills = offered.getOrDefault(
                            name.toLowerCase(Locale.ROOT), offered.get("default"));
                    // The disposition service is asked only once the master is alive and offers
                    // this skill.
                    return master.m_6084_() && skills != null
                            && skills.contains(this.skillName)
                            && NpcDispositionService.getServiceBlocker(player, name) == null;
                });
        // Without a qualifying master the handler is cancelled, so none of the host's purchase
        // logic runs.
        if (!nearby) {
            callback.cancel();
        }
    }
}
