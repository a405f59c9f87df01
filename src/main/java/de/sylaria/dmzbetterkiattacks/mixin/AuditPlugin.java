/*
 * Decides at mixin load time whether each Better Ki Attacks mixin is applied, and logs when the
 * config loads and each time a mixin is applied. The decision depends on the detected DragonMineZ
 * generation, on whether specific methods exist in the target class, and on whether the optional
 * mods dmzcharacterslots, dmzbetterbroly or dmzrevamp are installed. Mixins are matched by
 * class-name suffix or substring in a fixed order, and the first matching rule decides. Any mixin
 * that no rule matches is applied unconditionally.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLLoader;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class AuditPlugin implements IMixinConfigPlugin {
    /**
     * Called once when the mixin config is loaded; it only logs and keeps no state.
     */
    @Override public void onLoad(String mixinPackage) { LoggerFactory.getLogger("BetterKiAttacks").info("Better Ki Attacks mixin config loaded"); }
    /**
     * Returning null leaves the mixin config's own refmap setting in effect.
     */
    @Override public String getRefMapperConfig() { return null; }

    /** Selects each mixin by DragonMineZ generation, target methods and installed optional mods. */
    @Override
    public boolean shouldApplyMixin(String target, String mixin) {
        // The leading dot in each suffix anchors the match to the simple class name, so
        // ".LegacyReleasedProjectileAttackStunMixin" does not also match
        // ".ReleasedProjectileAttackStunMixin". Rule order matters: the substring checks below
        // also catch any later-named mixin that shares the prefix.
        var mods = FMLLoader.getLoadingModList();
        // Applies only on the legacy generation, with dmzcharacterslots loaded and dmzbetterbroly
        // absent.
        if (mixin.endsWith(".LegacyCharacterSyncMixin")) return !DmzGeneration.modern()
                && mods.getModFileById("dmzcharacterslots") != null && mods.getModFileById("dmzbetterbroly") == null;
        // Gated purely on the target having both methods with these exact descriptors, whatever
        // the generation.
        if (mixin.endsWith(".OmegaBalanceMixin")) return DmzGeneration.hasMethod(target, "getConfiguredDamageMultiplier", "()F")
                && DmzGeneration.hasMethod(target, "getCalculatedCost", "(Lcom/dragonminez/common/stats/StatsData;)D");
        if (mixin.endsWith(".DonationChargeMixin") || mixin.endsWith(".OverflowTickMixin")) {
            return DmzGeneration.modern();
        }
        if (mixin.endsWith(".LegacyDonationChargeMixin") || mixin.endsWith(".LegacyOverflowTickMixin")) {
            return !DmzGeneration.modern();
        }
        if (mixin.endsWith(".DonationFullChargeMixin"))
            return DmzGeneration.hasMethod(target, "requiresFullCharge", "()Z");
        if (mixin.endsWith(".LegacyTrainerConfigSyncMixin") || mixin.endsWith(".LegacyTrainerPurchaseMixin")) {
            return !DmzGeneration.modern();
        }
        if (mixin.endsWith(".ModernTrainerConfigSyncMixin")) return DmzGeneration.modern();
        // Substring rule: every mixin whose simple name starts with ModernNeo applies only on the
        // modern generation; LegacyNeo on the next line is the legacy counterpart.
        if (mixin.contains(".ModernNeo")) return DmzGeneration.modern();
        if (mixin.contains(".LegacyNeo")) return !DmzGeneration.modern();
        if (mixin.endsWith(".NeoTriBeamFollowUpMixin")) return DmzGeneration.modern();
        // Requires both the modern generation and an isNeoTriBeam()Z method on the target.
        if (mixin.endsWith(".NeoTriBeamMixin"))
            return DmzGeneration.modern() && DmzGeneration.hasMethod(target, "isNeoTriBeam", "()Z");
        if (mixin.endsWith(".KiTerrainQueueAnchorMixin"))
            return DmzGeneration.modern()
                    && DmzGeneration.hasMethod(target, "canGrief", "(Lnet/minecraft/core/BlockPos;)Z");
        if (mixin.endsWith(".ChargingSpecialBlastMovementMixin")) return DmzGeneration.modern();
        if (mixin.endsWith(".ReleasedProjectileStunMixin")) return DmzGeneration.manualSupported();
        if (mixin.endsWith(".ReleasedProjectileAttackStunMixin")) return DmzGeneration.modern();
        if (mixin.endsWith(".LegacyReleasedProjectileAttackStunMixin")) {
            return !DmzGeneration.modern() && DmzGeneration.manualSupported();
        }
        // Both Character Slots hooks target classes of that mod, so they are applied only when it
        // is loaded.
        if (mixin.endsWith(".CharacterSnapshotMixin") || mixin.endsWith(".CharacterSwitchCleanupMixin"))
            return mods.getModFileById("dmzcharacterslots") != null;
        // Catches every mixin whose simple name starts with Shield that no earlier rule has
        // matched.
        if (mixin.contains(".Shield")) return DmzGeneration.shieldsSupported();
        if (mixin.endsWith(".ModernLaserKindMixin") || mixin.endsWith(".ModernHitHistoryMixin")) {
            return DmzGeneration.modern();
        }
        if (mixin.endsWith(".LegacyLaserKindMixin") || mixin.endsWith(".LegacyHitHistoryMixin")) {
            return !DmzGeneration.modern() && DmzGeneration.manualSupported();
        }
        // Placed after the Laser and HitHistory rules so those Legacy and Modern variants get
        // their own generation checks first.
        if (mixin.contains(".Manual")) return DmzGeneration.manualSupported();
        if (mixin.endsWith(".CarryHitMixin")) return DmzGeneration.modern();
        if (mixin.endsWith(".CarryBallMixin")) return DmzGeneration.ballsSupported();
        if (mixin.contains(".CooperativeWave") || mixin.contains(".CooperativeLaser"))
            return DmzGeneration.manualSupported();
        if (mixin.contains(".CooperativeBall")) return DmzGeneration.ballsSupported();
        // The clash input mixins are chosen by the handlePlayerPress signature present in the target.
        if (mixin.endsWith(".ModernClashInputMixin")) {
            return DmzGeneration.hasMethod(target, "handlePlayerPress",
                    "(Lnet/minecraft/server/level/ServerPlayer;FF)V");
        }
        if (mixin.endsWith(".LegacyClashInputMixin")) {
            return DmzGeneration.hasMethod(target, "handlePlayerPress",
                    "(Lnet/minecraft/server/level/ServerPlayer;)V");
        }
        if (mixin.endsWith(".TeleportStunMixin")) {
            return DmzGeneration.hasTeleportStunGate(target);
        }
        if (mixin.endsWith(".LegacyTeleportStunMixin")) {
            return !DmzGeneration.hasTeleportStunGate(target);
        }
        // This checks a fixed Status class rather than the mixin's target.
        if (mixin.endsWith(".SharingStatusAccessor"))
            return DmzGeneration.hasMethod("com.dragonminez.common.stats.character.Status",
                    "isSharingKi", "()Z");
        if (mixin.endsWith(".Charge22Mixin")) {
            // With dmzrevamp loaded, RevampCharge22Mixin is applied instead, so on the modern
            // generation exactly one of the two is chosen.
            return DmzGeneration.modern() && !revampLoaded();
        }
        if (mixin.endsWith(".RevampCharge22Mixin")) {
            return DmzGeneration.modern() && revampLoaded();
        }
        if (mixin.endsWith(".RevampValidationMixin")) {
            return revampLoaded();
        }
        if (mixin.endsWith(".RevampCooperativeSizeMixin")) {
            return DmzGeneration.modern() && revampLoaded();
        }
        // Any mixin in the compat.dmz22 package that no earlier rule matched applies only on the
        // modern generation.
        if (mixin.contains(".compat.dmz22.")) {
            return DmzGeneration.modern();
        }
        // On the modern generation the older charge mixins are never applied.
        if (DmzGeneration.modern()
                && (mixin.endsWith(".ChargeMixin")
                || mixin.endsWith(".RevampChargeMixin")
                || mixin.endsWith(".RevampValidationMixin"))) return false;
        if (mixin.endsWith(".RevampValidationMixin"))
            return FMLLoader.getLoadingModList().getModFileById("dmzrevamp") != null;
        if (mixin.endsWith(".ChargeMixin") || mixin.endsWith(".RevampChargeMixin")) {
            boolean revamp = FMLLoader.getLoadingModList()
                    .getModFileById("dmzrevamp") != null;
            // Picks exactly one charge mixin: with dmzrevamp loaded, RevampChargeMixin applies and
            // ChargeMixin does not; without it, the reverse. For example, revamp=false and mixin
            // "...RevampChargeMixin" gives apply=false.
            boolean apply = revamp ? mixin.endsWith(".RevampChargeMixin") : !mixin.endsWith(".RevampChargeMixin");
            if (apply && revamp) {
                LoggerFactory.getLogger("BetterKiAttacks")
                        .info("Revamp compatibility: applying charge limits after Revamp's target calculation; native constant hooks disabled, Revamp cost and overcharge steps retained");
            }
            return apply;
        }
        // Any mixin not matched by an earlier rule is applied unconditionally.
        return true;
    }

    private static boolean revampLoaded() {
        return FMLLoader.getLoadingModList()
                .getModFileById("dmzrevamp") != null;
    }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    /**
     * Returning null adds no mixins beyond those listed in the config.
     */
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
    /**
     * Runs after each successful application and logs the mixin and target pair.
     */
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        LoggerFactory.getLogger("BetterKiAttacks").info("APPLIED {} -> {}", mixinClassName, targetClassName);
    }
}
