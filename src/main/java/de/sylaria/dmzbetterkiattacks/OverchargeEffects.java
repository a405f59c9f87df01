/*
 * Tells each online player which nearby players are in full overcharge, so their clients can draw
 * the effects. At the end of every server tick it finds the charged players. For each viewer it
 * keeps the closest 16 in the same level within the configured radius and compares them with SENT,
 * the per-viewer map of states that viewer last received. New, changed or periodically due states
 * go out through OutputNetwork.effect, owners that dropped out get a zeroed state, and SENT then
 * holds the new set; it is emptied when the server stops.
 */
package de.sylaria.dmzbetterkiattacks;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class OverchargeEffects
{
    private static final Map<UUID, Map<UUID, State>> SENT = new HashMap<>();

    /**
     * Charged requires stats data, a technique that is charging or charge-active and accepted by
     * TechniquePolicy, a charge of at least 200 percent and an output selection of at least 200,
     * so a player capped at 175 never shows the effect.
     */
    public static boolean charged(ServerPlayer player)
    {
        StatsData data = StatsProvider.get(StatsCapability.INSTANCE, player).orElse(null);
        return player.m_6084_() && data != null &&
                (data.getTechniques().isTechniqueCharging() || data.getTechniques().isTechniqueChargeActive()) && TechniquePolicy.charging(data) &&
                data.getTechniques().getTechniqueChargePercent() >= 200.0f && PlayerOutput.selected(player) >= 200;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END)
            return;
        List<ServerPlayer> players = event.getServer().m_6846_().m_11314_();
        // Bit 1 gates the scan: with effects disabled no player is active, so every viewer's
        // previous states are cleared below.
        int flags = ExpansionConfig.FX_ENABLED.get() ? 1 : 0;
        flags |= ExpansionConfig.FX_HUD.get() ? 2 : 0;
        flags |= ExpansionConfig.FX_ELECTRIC.get() ? 4 : 0;
        flags |= ExpansionConfig.FX_PULSE.get() ? 8 : 0;
        flags |= ExpansionConfig.FX_STORM.get() ? 16 : 0;
        flags |= ExpansionConfig.FX_LIGHTNING.get() ? 32 : 0;
        flags |= ExpansionConfig.FX_SOUND.get() ? 64 : 0;
        List<ServerPlayer> active = new ArrayList<>();
        if ((flags & 1) != 0)
            for (ServerPlayer player : players)
                if (charged(player))
                    active.add(player);
        for (ServerPlayer viewer : players)
        {
            Map<UUID, State> previous = SENT.computeIfAbsent(viewer.m_20148_(), key -> new HashMap<>());
            HashMap<UUID, State> wanted = new HashMap<>();
            // The configured radius is multiplied by 16, and m_20280_ values are compared with its
            // square, e.g. a setting of 4 gives 64 and a limit of 4096.
            int radius = ExpansionConfig.FX_RADIUS.get() * 16;
            active.stream()
                    .filter(player -> player.m_9236_() == viewer.m_9236_() && player.m_20280_(viewer) <= radius * radius)
                    .sorted(Comparator.comparingDouble(player -> player.m_20280_(viewer)))
                    .limit(16L)
                    .forEach(player -> {
                        int f = (ExpansionConfig.FX_HUD.get() ? 2 : 0) | (ExpansionConfig.FX_ELECTRIC.get() ? 4 : 0) |
                                (ExpansionConfig.FX_PULSE.get() ? 8 : 0) |
                                (ExpansionConfig.FX_LIGHTNING.get() ? 32 : 0) | (ExpansionConfig.FX_SOUND.get() ? 64 : 0) | 1;
                        // Bit 16 is added only in the level equal to Level.f_46428_ and only when
                        // the storm option is on.
                        if (player.m_9236_().m_46472_() == Level.f_46428_ && ExpansionConfig.FX_STORM.get())
                            f |= 16;
                        wanted.put(player.m_20148_(), new State(player.m_20148_(), player.m_20182_(), f, radius, ExpansionConfig.FX_LIGHTNING_TICKS.get(), ExpansionConfig.FX_PULSE_TICKS.get()));
                    });
            // Owners present last time but not wanted now get a state with flags 0 and radius 0,
            // which tells the viewer to drop them.
            for (UUID id : previous.keySet())
                if (!wanted.containsKey(id))
                    OutputNetwork.effect(viewer, new State(id, Vec3.f_82478_, 0, 0, 0, 0));
            for (State state : wanted.values())
            {
                State old = previous.get(state.owner());
                // A state is resent when it is new or its flags changed, on every tick count
                // divisible by 40, and every 10 ticks when m_82557_ between the old and new
                // position exceeds 4.0. Otherwise the old state is kept, so later comparisons
                // measure against what the viewer actually has.
                if (old == null || old.flags() != state.flags() || event.getServer().m_129921_() % 40 == 0 ||
                        ((event.getServer().m_129921_() % 10 == 0) && old.position().m_82557_(state.position()) > 4.0))
                    OutputNetwork.effect(viewer, state);
                else
                    wanted.put(state.owner(), old);
            }
            SENT.put(viewer.m_20148_(), wanted);
        }
        // Viewers no longer in the player list are dropped, so SENT holds no entries for
        // disconnected players.
        SENT.keySet().removeIf(id -> event.getServer().m_6846_().m_11259_(id) == null);
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event)
    {
        SENT.clear();
    }

    public record State(UUID owner, Vec3 position, int flags, int radius, int lightningTicks, int pulseTicks)
    {
    }
}
