/*
 * Keeps each player's maximum ki output choice in persistent data and caps actual output with it.
 * selected maps any saved value onto the configured allowed steps, and select accepts only listed
 * values. Each accepted selection, login, dimension change and respawn pushes the result to the
 * client with OutputNetwork.sync.
 */
package de.sylaria.dmzbetterkiattacks;

import java.util.Arrays;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class PlayerOutput
{
    private static final String KEY = "dmzbetterkiattacks_max_output";

    public static int selected(Player player)
    {
        int saved = player.getPersistentData().m_128441_(KEY) ? player.getPersistentData().m_128451_(KEY) : ExpansionConfig.DEFAULT_OUTPUT.get();
        int[] values = ExpansionConfig.allowed();
        // Picks the largest allowed value not above the saved one, e.g. saved 160 with
        // {100,110,125,150,175,200} gives 150. If none qualifies the first listed value is used,
        // and 100 when the list is empty.
        return Arrays.stream(values).filter(value -> value <= saved).max().orElse(values.length == 0 ? 100 : values[0]);
    }

    public static boolean select(ServerPlayer player, int value)
    {
        // Refused when the output option is off or the value is not exactly in the list, e.g. 160;
        // a refusal saves nothing and sends no sync.
        if (!ExpansionConfig.OUTPUT.get() || Arrays.stream(ExpansionConfig.allowed()).noneMatch(allowed -> allowed == value))
            return false;
        player.getPersistentData().m_128405_(KEY, value);
        OutputNetwork.sync(player);
        return true;
    }

    public static float limit(ServerPlayer player, float actual)
    {
        // With output limiting off the actual value passes through unchanged; otherwise an actual
        // 230 with a selection of 200 gives 200.
        return ExpansionConfig.OUTPUT.get() ? Math.min(actual, selected(player)) : actual;
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
            OutputNetwork.sync(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
            OutputNetwork.sync(player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
            OutputNetwork.sync(player);
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event)
    {
        // Copies a saved choice to the new entity so it survives respawn; without one the default
        // keeps applying.
        if (event.getOriginal().getPersistentData().m_128441_(KEY))
            event.getEntity().getPersistentData().m_128405_(KEY, event.getOriginal().getPersistentData().m_128451_(KEY));
    }
}
