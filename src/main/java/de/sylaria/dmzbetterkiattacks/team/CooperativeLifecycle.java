/*
 * Keeps the shared cooperative group registry in step with the world. Groups are validated at the
 * start of every server tick and are discarded or trimmed as entities and levels go away or the
 * server stops.
 */
package de.sylaria.dmzbetterkiattacks.team;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class CooperativeLifecycle {
    private CooperativeLifecycle() {}
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) { if (event.phase == TickEvent.Phase.START) NativeCooperativeGroup.allGroups().forEach(NativeCooperativeGroup::validate); }
    /**
     * Skipped when m_5776_ is true. Losing a group's lead discards the whole group, while losing
     * any other member only makes the members with that attack id leave by their player id.
     */
    @SubscribeEvent public static void removed(EntityLeaveLevelEvent event) { if (event.getLevel().m_5776_()) return; NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(event.getEntity().m_20148_()); if (group == null) return; if (group.lead().orElse(null) == event.getEntity()) group.discard(); else group.model().members().stream().filter(member -> member.contribution().attackId().equals(event.getEntity().m_20148_())).forEach(member -> group.leave(member.contribution().playerId())); }
    /**
     * Only groups whose lead is in the unloading level are discarded; a group with no lead present
     * is kept.
     */
    @SubscribeEvent public static void unload(LevelEvent.Unload event) { if (event.getLevel().m_5776_()) return; NativeCooperativeGroup.allGroups().forEach(group -> { if (group.lead().map(w -> w.m_9236_() == event.getLevel()).orElse(false)) group.discard(); }); }
    @SubscribeEvent public static void stop(ServerStoppedEvent event) { NativeCooperativeGroup.allGroups().forEach(NativeCooperativeGroup::discard); }
}
