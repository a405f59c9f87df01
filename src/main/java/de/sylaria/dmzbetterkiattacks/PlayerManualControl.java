/*
 * Stores each player's manual ki attack control choice in their persistent data and decides when
 * it is in effect. Control applies only when the server allows it (DmzGeneration support plus
 * config) and the player's choice, or the configured default, is on. Changes come from the client
 * through OutputNetwork or from the /betterki manual command, and changes and lifecycle events
 * resync the client with OutputNetwork.syncManual. Changing dimension or logging out stops the
 * player's manual attacks, and cloning carries the choice onto the new player entity.
 */
package de.sylaria.dmzbetterkiattacks;

import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class PlayerManualControl
{
    private static final String KEY = "dmzbetterkiattacks_manual_control";

    private PlayerManualControl()
    {
    }

    public static boolean allowed()
    {
        return DmzGeneration.manualSupported() && ExpansionConfig.MANUAL_ALLOWED.get();
    }

    public static boolean selected(Player player)
    {
        // Without a saved key the config default applies, so changing MANUAL_DEFAULT affects only
        // players who never chose.
        return player.getPersistentData().m_128441_(KEY) ? player.getPersistentData().m_128471_(KEY) : ExpansionConfig.MANUAL_DEFAULT.get();
    }

    public static boolean enabled(Player player)
    {
        return allowed() && selected(player);
    }

    public static boolean select(ServerPlayer player, boolean value)
    {
        // Turning on while not allowed saves nothing but still resyncs, so a client that assumed
        // the switch shows the real state. The message says whether support or the config setting
        // is missing.
        if (value && !allowed())
        {
            OutputNetwork.syncManual(player);
            player.m_213846_(Component.m_237115_(DmzGeneration.manualSupported() ? "dmzbetterkiattacks.manual.disabled" : "dmzbetterkiattacks.manual.unsupported"));
            return false;
        }
        player.getPersistentData().m_128379_(KEY, value);
        // Turning off also ends any running manual attacks, so none stay active after control is
        // disabled.
        if (!value)
            ManualAttacks.stopAll(player);
        OutputNetwork.syncManual(player);
        player.m_213846_(Component.m_237115_(value ? "dmzbetterkiattacks.manual.on" : "dmzbetterkiattacks.manual.off"));
        return true;
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player) OutputNetwork.syncManual(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player) { ManualAttacks.stopAll(player); OutputNetwork.syncManual(player); }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player) ManualAttacks.stopAll(player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player) OutputNetwork.syncManual(player);
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event)
    {
        // Copied only if the original had a saved choice; otherwise the new entity keeps falling
        // back to the default.
        if (event.getOriginal().getPersistentData().m_128441_(KEY))
            event.getEntity().getPersistentData().m_128379_(KEY, event.getOriginal().getPersistentData().m_128471_(KEY));
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event)
    {
        // Registers /betterki manual on, off and status; on and off return 1 when select accepts
        // and 0 when it refuses.
        event.getDispatcher().register(Commands.m_82127_("betterki")
                .then(Commands.m_82127_("manual")
                        .then(Commands.m_82127_("on").executes(context -> select(context.getSource().m_81375_(), true) ? 1 : 0))
                        .then(Commands.m_82127_("off").executes(context -> select(context.getSource().m_81375_(), false) ? 1 : 0))
                .then(Commands.m_82127_("status").executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    // Status also resyncs the client and reports enabled rather than the raw
                    // choice, so it shows OFF when the server disallows manual control even if the
                    // player chose on.
                    OutputNetwork.syncManual(player);
                    context.getSource().m_288197_(() -> Component.m_237113_("Manual Ki Attack Control: " + (enabled(player) ? "ON" : "OFF")), false);
                    return 1;
                }))));
    }
}
