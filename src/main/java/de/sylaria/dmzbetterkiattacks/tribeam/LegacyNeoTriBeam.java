/*
 * Drives the legacy Neo technique chain on the server. When a handled blast is fired, the shot is
 * enlarged. For the Neo variant, a timed follow-up window is also stored per player and announced
 * to the client. A press returns the window token to request(), which checks token, health,
 * dimension and timing, then charges health and spawns a copy of the recorded shot flagged as a
 * follow-up. If that flagged blast reaches fired() while the window is still stored, it counts
 * toward the chain and opens the next window or ends the chain. Tick, logout and stop events drop
 * stale entries from the shared WINDOWS map.
 */
package de.sylaria.dmzbetterkiattacks.tribeam;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.SkillsConfig;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.PredefinedTechniques;

import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class LegacyNeoTriBeam {
    public static final String ID = "neo_kikoho";
    /**
     * Snapshot of the first shot's stats, so follow-ups reproduce it. The snapshot also holds the
     * dimension, an expiry and an earliest-press value (both in server counter units), and shots,
     * the number of follow-ups already taken.
     */
    private record FollowUp(UUID token, ResourceKey<Level> dimension, float damage, float speed, float size, int main, int border, int outline, int armor, int type, int lifetime, int expires, int next, int shots) {}
    /**
     * Keyed by player UUID, so each player has at most one open window. A new window replaces the
     * old one.
     */
    private static final Map<UUID, FollowUp> WINDOWS = new HashMap<>();

    private LegacyNeoTriBeam() {}
    /**
     * Unlike NeoTriBeamImpact.handles, this also requires the non-modern generation.
     */
    public static boolean handles(KiBlastEntity blast) { return !DmzGeneration.modern() && ("neo_kikoho".equals(blast.getTechniqueId()) || "kikoho".equals(blast.getTechniqueId())) && NeoTriBeamConfig.ENABLED.get(); }

    /**
     * Does nothing on the modern generation. The existence checks keep it from overwriting entries
     * that are already registered.
     */
    public static void register() {
        if (DmzGeneration.modern()) return;
        if (!PredefinedTechniques.REGISTRY.containsKey("kikoho")) {
            KiAttackData technique = new KiAttackData();
            technique.setId("kikoho"); technique.setName("Tri-Beam"); technique.setAuthor("Tien"); technique.setKiType(KiAttackData.KiType.LASER); technique.setUtility(KiAttackData.Utility.DAMAGE); technique.setDamageMultiplier(2f); technique.setSize(0.9f); technique.setSpeed(1.8f); technique.setCastTime(100); technique.setCooldown(12); technique.setArmorPenetration(0); technique.setColorInterior(0xFFFBD6); technique.setColorExterior(0xFFE45C); technique.setColorOutline(0xF2A900); technique.getAllowedRaces().add("ALL"); technique.setAnimation("ki.kikohu"); technique.calculateDerivedValues(); PredefinedTechniques.REGISTRY.put("kikoho", technique);
        }
        // The plain technique above is added independently, so this early return skips only the
        // Neo entry.
        if (PredefinedTechniques.REGISTRY.containsKey(ID)) return;
        KiAttackData data = new KiAttackData();
        data.setId(ID); data.setName("Neo Tri-Beam"); data.setAuthor("Tien");
        data.setKiType(KiAttackData.KiType.MEDIUM_BALL); data.setUtility(KiAttackData.Utility.DAMAGE);
        data.setDamageMultiplier(2.5f); data.setSize(0.9f); data.setSpeed(1.6f); data.setCastTime(100); data.setCooldown(15); data.setArmorPenetration(0);
        data.setColorInterior(0xFFF4B0); data.setColorExterior(0xFFB22E); data.setColorOutline(0xFF6F00);
        data.getAllowedRaces().add("ALL"); data.setAnimation("ki.neo_kikohu"); data.calculateDerivedValues();
        PredefinedTechniques.REGISTRY.put(ID, data);
    }

    @SubscribeEvent public static void shop(ServerStartedEvent event) { ensureOffering(); }

    /**
     * Idempotent. Every add is guarded by contains or putIfAbsent, so repeated server starts
     * create no duplicates.
     */
    public static void ensureOffering() {
        if (DmzGeneration.modern()) return;
        SkillsConfig config = ConfigManager.getSkillsConfig();
        if (!config.getKiSkills().contains(ID)) config.getKiSkills().add(ID);
        config.getSkills().putIfAbsent(ID, new SkillsConfig.SkillCosts(List.of(8000), List.of("ALL")));
        // Copied into a new ArrayList because the default List.of() cannot be modified. The copy
        // is put back into the map below.
        ArrayList<String> tien = new ArrayList<>(config.getSkillOfferings().getOrDefault("tien", List.of()));
        if (!tien.contains(ID)) {
            tien.add(ID);
        }
        config.getSkillOfferings().put("tien", tien);

        if (!config.getKiSkills().contains("kikoho")) {
            config.getKiSkills().add("kikoho");
        }
        config.getSkills().putIfAbsent("kikoho", new SkillsConfig.SkillCosts(List.of(5000), List.of("ALL")));
        // the list is already stored in the offerings map, so this addition is kept
        if (!tien.contains("kikoho")) {
            tien.add("kikoho");
        }
    }

    /**
     * The Neo variant gets a cast time of 40 and the plain variant 1. The cast offset lowers the
     * blast by half its height.
     */
    public static void prepare(KiBlastEntity blast) { blast.setKiRenderType(14); blast.setCastTime(ID.equals(blast.getTechniqueId()) ? 40 : 1); blast.setCastOffsets(0, -blast.m_20206_()/2, 0.6f); }

    public static void fired(KiBlastEntity blast, int lifetime) {
        // Runs only when m_5776_() is false and the owner is a ServerPlayer. Other blasts are left
        // unchanged.
        if (!handles(blast) || blast.m_9236_().m_5776_() || !(blast.m_19749_() instanceof ServerPlayer player)) return;
        // The plain variant is enlarged but never opens a follow-up window.
        if (!ID.equals(blast.getTechniqueId())) { grow(blast, player); return; }
        int now = player.f_8924_.m_129921_();
        FollowUp old = WINDOWS.get(player.m_20148_());
        // carried counts follow-ups taken so far. A flagged blast with a stored window continues
        // the count, and anything else starts at 0. With FOLLOW_UPS = 3, the chain goes 0, 1, 2,
        // and at 3 it closes, giving three follow-ups after the first shot. With FOLLOW_UPS = 0,
        // no window opens at all.
        int carried = blast.getPersistentData().m_128471_("BetterKiNeoFollowUp") && old != null ? old.shots() + 1 : 0;
        // chain ends once the follow-up cap is reached or a non-creative player is below 20% health
        if (carried >= NeoTriBeamConfig.FOLLOW_UPS.get() || (!player.m_7500_() && player.m_21223_() < player.m_21233_()*0.2f)) { close(player); grow(blast, player); return; }
        // The size is recorded before grow() runs, so each follow-up starts from the unscaled size
        // and is scaled only once when fired. For example, with now = 1000 the window expires at
        // 1060 and accepts presses from 1008 on.
        FollowUp window = new FollowUp(UUID.randomUUID(), player.m_9236_().m_46472_(), blast.getKiDamage(), blast.getKiSpeed(), blast.getSize(), blast.getColor(), blast.getColorBorder(), blast.getColorOutline(), blast.getArmorPenetration(), blast.getKiType().ordinal(), lifetime, now + 60, now + 8, carried);
        WINDOWS.put(player.m_20148_(), window);
        // The client is told about 60 ticks, which matches the now + 60 expiry. The HUD shows the
        // remaining allowance, for example 3 - 1 = 2.
        LegacyNeoNetwork.window(player, window.token(), 60);
        LegacyNeoNetwork.hud(player, 60, NeoTriBeamConfig.FOLLOW_UPS.get() - carried);
        grow(blast, player);
    }

    /**
     * Scales the blast to 4.8 times its size and pushes it forward along the player's m_20154_()
     * vector by scale * 0.3 + 0.5. For size 0.9, the scale is 4.32 and the push is about 1.80. The
     * base is placed half the new scale below the old centre height.
     */
    private static void grow(KiBlastEntity blast, ServerPlayer player) {
        double centerY = blast.m_20186_() + blast.m_20206_()/2f;
        float scale = blast.getSize() * 4.8f;
        Vec3 forward = player.m_20154_().m_82490_(scale * 0.6f * 0.5f + 0.5f);
        blast.setSize(scale); blast.m_6034_(blast.m_20185_() + forward.f_82479_, centerY - scale/2f + forward.f_82480_, blast.m_20189_() + forward.f_82481_);
    }

    public static void request(ServerPlayer player, UUID token) {
        FollowUp window = WINDOWS.get(player.m_20148_());
        // Any press whose token does not match the stored window is ignored, so a late press from
        // an earlier window cannot fire.
        if (window == null || !window.token().equals(token)) return;
        int now = player.f_8924_.m_129921_();
        // Disabling the config, failing m_6084_(), m_9232_(), a dimension change, expiry past the
        // stored value, or low health for non-exempt players all end the window instead of firing.
        if (!NeoTriBeamConfig.ENABLED.get() || !player.m_6084_() || player.m_9232_() || player.m_9236_().m_46472_() != window.dimension() || now > window.expires() || (!player.m_7500_() && player.m_21223_() < player.m_21233_()*0.2f)) { close(player); return; }
        // A press before the earliest-press value returns without closing, so the window stays
        // usable.
        if (now < window.next()) return;
        // each follow-up costs 10% of max health, never dropping below 1
        if (!player.m_7500_()) player.m_21153_(Math.max(1f, player.m_21223_() - player.m_21233_()*0.1f));
        // Rebuilds the shot from the snapshot, including damage, speed, size, colours, armour
        // penetration and ki type ordinal.
        KiBlastEntity blast = new KiBlastEntity(player.m_9236_(), player); blast.m_5602_(player); blast.setTechniqueId(ID); blast.setKiRenderType(14); blast.setKiType(window.type()); blast.setKiDamage(window.damage()); blast.setKiSpeed(window.speed()); blast.setSize(window.size()); blast.setColors(window.main(), window.border(), window.outline()); blast.setArmorPenetration(window.armor());
        // Spawns the blast 0.6 forward at the player's mid-height. The follow-up flag is set
        // before firing so that fired() can continue the chain count.
        blast.m_146884_(player.m_20182_().m_82520_(0, player.m_20206_()/2f - blast.m_20206_()/2f, 0).m_82549_(player.m_20154_().m_82490_(0.6))); blast.getPersistentData().m_128379_("BetterKiNeoFollowUp", true); player.m_9236_().m_7967_(blast); blast.fireHability(window.lifetime());
    }

    /**
     * Server-side trigger that reuses the stored token, so it passes the token check whenever a
     * window exists.
     */
    public static void requestFollowUp(ServerPlayer player) { FollowUp window = WINDOWS.get(player.m_20148_()); if (window != null) request(player, window.token()); }
    /**
     * The client is notified only if a window was actually removed, with a ticks value of 0.
     */
    public static void close(ServerPlayer player) { if (WINDOWS.remove(player.m_20148_()) != null) LegacyNeoNetwork.window(player, new UUID(0,0), 0); }

    /**
     * Acts only in the END phase, so each stored window is checked once per server tick.
     */
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Iterates over a copy of the keys because entries are removed inside the loop. Players no
        // longer on the server are dropped without any message. The others are closed with a
        // client notice on failing m_6084_(), a dimension change or expiry.
        for (UUID id : List.copyOf(WINDOWS.keySet())) { ServerPlayer player = event.getServer().m_6846_().m_11259_(id); FollowUp window = WINDOWS.get(id); if (player == null) WINDOWS.remove(id); else if (!player.m_6084_() || player.m_9236_().m_46472_() != window.dimension() || event.getServer().m_129921_() > window.expires()) close(player); }
    }

    /**
     * The window is removed on logout without a packet, since the player is leaving.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { WINDOWS.remove(event.getEntity().m_20148_()); }
    /**
     * Clears all windows when the server stops, so a later start in the same process begins with
     * none.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent event) { WINDOWS.clear(); }
}
