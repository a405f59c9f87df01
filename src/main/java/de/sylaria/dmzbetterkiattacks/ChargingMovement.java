package de.sylaria.dmzbetterkiattacks;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.TechniqueChargeSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.TechniqueData;
import com.dragonminez.common.stats.techniques.Techniques;

import de.sylaria.dmzbetterkiattacks.clash.LiveClashes;
import de.sylaria.dmzbetterkiattacks.clash.ModernClashHooks;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;
import de.sylaria.dmzbetterkiattacks.team.AttackIndex;

import java.util.Objects;

import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Decides whether a player may move while their Ki technique is charging, or steer a
 * fired ball, based on the flags in [MovementSettings]. Stuns, action charging, ki
 * charging, the Potara pose and live clashes always veto before a flag is read.
 */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class ChargingMovement {

    private ChargingMovement() {}

    /**
     * Only a player owner qualifies, and a clash-locked attack never does. A charging attack
     * counts only if its technique id is the one charging in the owner's stats.
     */
    public static boolean allowedForProjectile(Entity owner, AbstractKiProjectile attack) {
        if (!(owner instanceof Player player) || attack.m_19749_() != owner || attack.isClashLocked()) {
            return false;
        }
        if (attack.isFiring()) return firingAllowed(player, attack);
        StatsData data = StatsProvider.get(StatsCapability.INSTANCE, player).orElse(null);
        return data != null
                && Objects.equals(attack.getTechniqueId(), data.getTechniques().getChargingTechniqueId())
                && allowed(player, data);
    }

    /**
     * This needs a charge that is running or active, and the charging technique must be an
     * unlocked KiAttackData. A missing or non-Ki entry yields false.
     */
    public static boolean allowed(Player player, StatsData data) {
        if (data == null || !player.m_6084_()) return false;
        if (!unrestricted(player, data)) return false;
        Techniques techniques = data.getTechniques();
        return (techniques.isTechniqueCharging() || techniques.isTechniqueChargeActive())
                && techniques.getUnlockedTechniques().get(techniques.getChargingTechniqueId())
                instanceof KiAttackData ki
                && MovementSettings.enabled(ki.getKiType().name(), false, player.m_9236_().m_5776_());
    }

    /** The states no movement flag may ever open. */
    private static boolean unrestricted(Player player, StatsData data) {
        // The null check comes first, so the status reads below never see null data.
        if (data == null || !player.m_6084_()
                || data.getStatus().isStunned()
                || data.getStatus().isActionCharging()
                || data.getStatus().isChargingKi()
                || data.getStatus().getPotaraPoseTimer() > 0) {
            return false;
        }
        // These vetoes need a ServerPlayer, so on the client only the stats flags above apply.
        if (player instanceof ServerPlayer serverPlayer) {
            if (CombatPenalties.stunned(serverPlayer)
                    || LiveClashes.session(player.m_20148_()).isPresent()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the owner may steer their own fired, non-healing ball: the same restrictions
     * apply, the technique must be a ball type, and on the modern backend the ball must be
     * free of a clash.
     */
    public static boolean firingAllowed(Player player, AbstractKiProjectile attack) {
        // The method is public, so the owner and clash guards are repeated here. Healing balls and
        // attacks other than KiBlastEntity are never steerable.
        if (!attack.isFiring() || attack.isClashLocked()
                || attack.m_19749_() != player || attack.isHeal()
                || !(attack instanceof KiBlastEntity ball)) return false;
        StatsData data = StatsProvider.get(StatsCapability.INSTANCE, player).orElse(null);
        // Null data also fails here, so the lookup below reads data without its own check.
        if (!unrestricted(player, data)) return false;
        TechniqueData technique = data.getTechniques().getUnlockedTechniques()
                .get(attack.getTechniqueId());
        if (!(technique instanceof KiAttackData ki)
                || !MovementSettings.BALL_TYPES.contains(ki.getKiType().name())) return false;
        // On the modern backend only a ball that is not held by a clash may be steered.
        if (DmzGeneration.modern() && !ModernClashHooks.freeFiringBall(ball)) return false;
        // This passes true, while allowed passes false, so firing and charging read separate flags
        // per Ki type.
        return MovementSettings.enabled(ki.getKiType().name(), true, player.m_9236_().m_5776_());
    }

    /** Sends the charging-movement settings to every connected player. */
    public static void syncAll(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            OutputNetwork.syncChargingMovement(player);
        }
    }

    /** Ends a running technique charge (used on dimension change, logout and death). */
    private static void cancelCharging(ServerPlayer player, boolean sync) {
        // With mask(false) at 0, the method does nothing and the charge is left as it is.
        if (MovementSettings.mask(false) == 0) return;
        StatsData data = StatsProvider.get(StatsCapability.INSTANCE, player).orElse(null);
        if (data == null) return;
        Techniques techniques = data.getTechniques();
        if (!techniques.isTechniqueCharging() && !techniques.isTechniqueChargeActive()) return;
        // Discard the owner's attacks that are still charging.
        for (AbstractKiProjectile attack : AttackIndex.owned(player)) {
            if (!attack.isFiring()) attack.m_146870_();
        }
        techniques.clearTechniqueCharge();
        // Logout passes false because the player is leaving. Dimension change and death send a
        // zeroed charge to the player and to trackers.
        if (sync) NetworkHandler.sendToTrackingEntityAndSelf(
                new TechniqueChargeSyncS2C(player.m_19879_(), 0.0f, false), player);
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // The same subcommands are registered under both root aliases.
        for (String root : new String[] {"betterkiattacks", "betterki"}) {
            event.getDispatcher().register(Commands.m_82127_(root)
                    .then(MovementSettings.commands(false))
                    .then(MovementSettings.commands(true)));
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            OutputNetwork.syncChargingMovement(player);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelCharging(player, true);
            OutputNetwork.syncChargingMovement(player);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelCharging(player, false);
        }
    }

    /**
     * This runs at LOWEST and does not receive cancelled events, so it ends the charge only if no
     * earlier handler cancelled the death.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelCharging(player, true);
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            OutputNetwork.syncChargingMovement(player);
        }
    }

    @Mod.EventBusSubscriber(modid = "dmzbetterkiattacks", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Reload {

        /** On every load or reload of the expansion config, migrates the settings and,
         *  with a running server, syncs them to all players on the server thread. */
        @SubscribeEvent
        public static void reload(ModConfigEvent event) {
            // This event fires for every config of the mod, so the spec is compared by identity.
            if (event.getConfig().getSpec() != ExpansionConfig.SPEC) return;
            // Migration runs only for a loaded or reloaded config, never while one is unloading.
            if (event instanceof ModConfigEvent.Unloading) return;
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // The event may arrive off the server thread, so execute moves the migration and sync
            // onto it.
            if (server != null) server.execute(() -> {
                MovementSettings.migrate();
                syncAll(server);
            });
            else MovementSettings.migrate();
        }
    }
}
