/*
 * Keeps the server-side record of which players are taking part in a clash, each tied to their ki
 * attack, their session side and a meter opened through NativeMeters. attach validates membership
 * and fills two static maps, one keyed by player id and one mapping attack id back to player id.
 * press and the end-of-tick handler recheck each entry against its session; when an entry no
 * longer holds they detach it, which closes the meter and removes the player from the session.
 * Leave, logout and dimension events detach as well, and server stop clears both maps.
 */
package de.sylaria.dmzbetterkiattacks.clash;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;

import de.sylaria.dmzbetterkiattacks.CombatPenalties;
import de.sylaria.dmzbetterkiattacks.ExpansionConfig;
import de.sylaria.dmzbetterkiattacks.team.AttackContribution;
import de.sylaria.dmzbetterkiattacks.team.AttackIndex;
import de.sylaria.dmzbetterkiattacks.team.ClashSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server authority for the meter owned by a clash participant. */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class ClashInputRouter {
    /**
     * Everything needed to revalidate and drive one participant, captured once at attach time.
     */
    private record Entry(ServerPlayer player, AbstractKiProjectile attack, ClashSession session, ClashSession.Side side, NativeClashMeter meter) {}
    private static final Map<UUID, Entry> PLAYERS = new HashMap<>();
    /**
     * Reverse index from attack UUID to player UUID, so a leave event for the projectile alone can
     * still find and detach its player.
     */
    private static final Map<UUID, UUID> ATTACK_OWNERS = new HashMap<>();

    private ClashInputRouter() {}

    public static NativeClashMeter attach(ServerPlayer player, AbstractKiProjectile attack, ClashSession session, ClashSession.Side side) {
        AttackContribution contribution = AttackIndex.contribution(attack).orElseThrow(() -> new IllegalArgumentException("Attack has no valid release"));
        // Rejects a second attach for the same player, an attack whose m_19749_() is not this
        // exact player instance, a session that is already decided, and a contribution not listed
        // on the requested side.
        if (PLAYERS.containsKey(player.m_20148_()) || attack.m_19749_() != player || session.result() != ClashSession.Result.ONGOING
                || session.side(side).participants().stream().noneMatch(contribution::equals))
            throw new IllegalArgumentException("Player must belong to exactly this clash side");
        // NativeMeters picks the meter implementation; the session's start tick anchors the
        // meter's clock.
        NativeClashMeter meter = NativeMeters.open(attack, player, session.startTick());
        // Both maps are filled together, and detach removes both entries, so they stay in step.
        PLAYERS.put(player.m_20148_(), new Entry(player, attack, session, side, meter)); ATTACK_OWNERS.put(attack.m_20148_(), player.m_20148_());
        return meter;
    }

    public static boolean contains(UUID player) { return PLAYERS.containsKey(player); }

    /** Payload claims are untrusted; only a press accepted by the server-owned meter can reinforce. */
    public static boolean press(ServerPlayer player, float time, float marker) {
        // Returns false only when the player is not attached; once attached the result is true
        // even if the press is rejected or the entry is dropped, so callers can tell "not in a
        // clash" apart from "press not counted".
        Entry entry = PLAYERS.get(player.m_20148_()); if (entry == null) return false;
        if (!valid(entry)) { detach(player.m_20148_()); return true; }
        // Only the server-owned meter decides acceptance; the client time and marker are just
        // inputs to that check.
        if (entry.meter().press(time, marker)) {
            entry.session().reinforce(player.m_20148_(), ExpansionConfig.BONUS.get(), ExpansionConfig.EXHAUST_THRESHOLD.get());
            // Participants the side has marked exhausted take the strike penalty.
            for (UUID id : entry.session().side(entry.side()).exhaustedParticipants())
                if (PLAYERS.containsKey(id)) CombatPenalties.exhaust(PLAYERS.get(id).player());
        }
        return true;
    }

    private static boolean valid(Entry entry) {
        // Unlike attach, which compares whole contributions with equals, this matches by player id
        // and attack id, and it also fails once the attack no longer yields a contribution from
        // AttackIndex.
        return entry.session().result() == ClashSession.Result.ONGOING && AttackIndex.contribution(entry.attack()).isPresent()
                && entry.session().side(entry.side()).participants().stream().anyMatch(participant -> participant.playerId().equals(entry.player().m_20148_()) && participant.attackId().equals(entry.attack().m_20148_()));
    }

    public static void detach(UUID player) {
        Entry entry = PLAYERS.remove(player); if (entry == null) return;
        // The two-argument remove only clears the mapping when it still points at this player.
        ATTACK_OWNERS.remove(entry.attack().m_20148_(), player);
        entry.meter().close(); entry.session().remove(player);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Iterates over a copy because detach removes from PLAYERS during the loop.
        for (Entry entry : List.copyOf(PLAYERS.values())) {
            if (!valid(entry)) { detach(entry.player().m_20148_()); continue; }
            // The current m_284548_().m_46467_() value is passed each tick; meters ignore values
            // that are not larger than the last one seen.
            entry.meter().tick(entry.player().m_284548_().m_46467_());
        }
    }

    @SubscribeEvent public static void left(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // The leaving entity may be either the player or the tracked attack, so both maps are
        // checked.
        UUID id = event.getEntity().m_20148_(); if (PLAYERS.containsKey(id)) detach(id);
        else { UUID owner = ATTACK_OWNERS.get(id); if (owner != null) detach(owner); }
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { detach(event.getEntity().m_20148_()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { detach(event.getEntity().m_20148_()); }
    /**
     * Only clears the maps; meters are not closed and sessions are not told.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { PLAYERS.clear(); ATTACK_OWNERS.clear(); }
}
