/*
 * Keeps terrain under players who are channelling eligible ki waves or beams from being destroyed.
 * When a ki projectile's explosion detonates, each affected block inside an AnchorShape column
 * under an active channeller is removed from the list. Attacks per level come from AttackIndex at
 * most once per game tick through a cache keyed by level identity. The cache is dropped on level
 * unload, when any entity joins or leaves, and when the server stops. Protection against the
 * owner's own ki and against enemy ki is switched separately in the config.
 */
package de.sylaria.dmzbetterkiattacks.terrain;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;

import de.sylaria.dmzbetterkiattacks.team.AttackIndex;
import de.sylaria.dmzbetterkiattacks.team.NativeManualState;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class KiTerrainAnchor {
    /**
     * Keyed by level object identity, holding one snapshot per level.
     */
    private static final Map<ServerLevel, Snapshot> CACHE = new IdentityHashMap<>();

    private KiTerrainAnchor() {}

    private static boolean active(AbstractKiProjectile attack, ServerLevel level) {
        // Active means not removed, in this level, firing, not healing, of a configured type and
        // not in manual phase 2. It must also be owned by a live ServerPlayer in the same level
        // with positive energy; a player without stats counts as inactive.
        return !attack.m_213877_()
                && attack.m_9236_() == level
                && attack.isFiring()
                && !attack.isHeal()
                && TerrainAnchorConfig.TYPES.get().contains(attack.getKiType().name())
                && attack instanceof NativeManualState state && state.betterki$manualPhase() != 2
                && attack.m_19749_() instanceof ServerPlayer player
                && player.m_6084_() && !player.m_213877_() && player.m_9236_() == level
                && player.f_8906_ != null && !player.m_9232_()
                && StatsProvider.get(StatsCapability.INSTANCE, player)
                .map(stats -> stats.getResources().getCurrentEnergy() > 0).orElse(false);
    }

    private static List<AbstractKiProjectile> attacks(ServerLevel level) {
        Snapshot snapshot = CACHE.get(level);
        // A snapshot is reused only within the same game tick. protects runs once per affected
        // block, so one explosion indexes the level only once.
        if (snapshot == null || snapshot.tick != level.m_46467_()) {
            snapshot = new Snapshot(level.m_46467_(), AttackIndex.indexed(level));
            CACHE.put(level, snapshot);
        }
        return snapshot.attacks;
    }

    public static boolean protects(Level world, BlockPos pos, Entity source) {
        if (!(world instanceof ServerLevel level) || !TerrainAnchorConfig.ENABLED.get()) return false;
        for (AbstractKiProjectile attack : attacks(level)) {
            if (!active(attack, level)) continue;
            // The cast holds because active already matched a ServerPlayer owner.
            ServerPlayer owner = (ServerPlayer) attack.m_19749_();
            boolean own = source == owner;
            if (own ? !TerrainAnchorConfig.OWN.get() : !TerrainAnchorConfig.ENEMY.get()) continue;
            // Subtracting 0.01 anchors a player standing on a block top in that block: y 64.0
            // becomes 63.99, which is block 63.
            BlockPos anchor = BlockPos.m_274561_(owner.m_20185_(), owner.m_20186_() - 0.01D, owner.m_20189_());
            // down is positive below the anchor, so blocks above it are never protected. The
            // owner's UUID bits seed the natural edge, giving each player a stable shape.
            if (AnchorShape.contains(pos.m_123341_() - anchor.m_123341_(), anchor.m_123342_() - pos.m_123342_(),
                    pos.m_123343_() - anchor.m_123343_(), TerrainAnchorConfig.TOP.get(), TerrainAnchorConfig.DEPTH.get(),
                    TerrainAnchorConfig.BOTTOM.get(), TerrainAnchorConfig.NATURAL.get(),
                    owner.m_20148_().getLeastSignificantBits())) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void explosion(ExplosionEvent.Detonate event) {
        if (!(event.getExplosion().m_253049_() instanceof AbstractKiProjectile attack)) return;
        // The source is the attack's owner, so the own-ki setting applies when a player's own
        // attack explodes.
        event.getAffectedBlocks().removeIf(pos -> protects(event.getLevel(), pos, attack.m_19749_()));
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        CACHE.remove(event.getLevel());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void joined(EntityJoinLevelEvent event) {
        // Any join or leave invalidates that level's snapshot, so attacks spawned or removed
        // during a tick are seen at the next lookup.
        CACHE.remove(event.getLevel());
    }

    @SubscribeEvent
    public static void left(EntityLeaveLevelEvent event) {
        CACHE.remove(event.getLevel());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        CACHE.clear();
    }

    private record Snapshot(long tick, List<AbstractKiProjectile> attacks) {}
}
