/*
 * Holds chunk tickets for ordinary firing waves so their path stays loaded. Each tick, prepare()
 * recomputes the chunk set for each qualifying wave, swaps that wave's tickets in LEASES to the
 * new set and reports success. tick() then releases every lease whose wave did not succeed. The
 * leave, logout, dimension, death, unload and stop handlers release leases early, found by wave
 * UUID or by the owner UUID stored in the lease.
 */
package de.sylaria.dmzbetterkiattacks;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;

import de.sylaria.dmzbetterkiattacks.clash.NativeAttackHooks;
import de.sylaria.dmzbetterkiattacks.team.AttackIndex;
import de.sylaria.dmzbetterkiattacks.team.CooperativeWaveState;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Keeps the chunks of firing ordinary waves loaded: the wave's own chunk, its head and the head's next position. Tickets carry the projectile UUID and are released once the wave stops firing, leaves, or its owner logs out, changes dimension or dies. */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class WaveTravelChunks {
    /**
     * Tickets are keyed by wave UUID, so one wave's tickets can be removed without touching
     * another's.
     */
    private static final TicketType<UUID> TICKET =
            TicketType.m_9465_("betterki:wave", Comparator.naturalOrder(), 40);
    /**
     * Keeps the owner UUID so owner events can find the leases of their waves.
     */
    private record Lease(ServerLevel level, UUID owner, Set<ChunkPos> chunks) {}
    private static final Map<UUID, Lease> LEASES = new HashMap<>();

    private WaveTravelChunks() {}

    /** Refreshes the lease of every firing wave in each level and releases all leases whose wave was not refreshed. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        Set<UUID> live = new HashSet<>();
        for (ServerLevel level : event.getServer().m_129785_())
            for (AbstractKiProjectile attack : AttackIndex.firing(level))
                if (prepare(attack)) live.add(attack.m_20148_());
        // The keys are copied because release removes entries during the loop.
        for (UUID id : List.copyOf(LEASES.keySet())) if (!live.contains(id)) release(id);
    }

    /**
     * Returns false, leaving any old lease for tick() to release, when any wave, owner or geometry
     * check fails.
     */
    public static boolean prepare(AbstractKiProjectile attack) {
        if (!(attack.m_9236_() instanceof ServerLevel level) || !(attack instanceof KiWaveEntity wave)
                || !attack.isFiring() || attack.m_213877_() || !NativeAttackHooks.ordinaryWave(wave)
                || !(attack.m_19749_() instanceof ServerPlayer owner) || !owner.m_6084_()
                || owner.m_213877_() || owner.m_9236_() != level
                || (attack instanceof CooperativeWaveState cooperative && cooperative.betterki$suppressed())) return false;
        // Negative ki speed is treated as 0, so next never lies behind the head.
        double length = attack.getClashBeamLength(), speed = Math.max(0F, attack.getKiSpeed());
        // Math.max passes NaN through, and this check catches it along with a negative length.
        if (!Double.isFinite(length) || !Double.isFinite(speed) || length < 0) return false;
        Vec3 facing = Vec3.m_82498_(attack.getClashPitch(), attack.getClashYaw());
        Vec3 head = attack.m_20182_().m_82549_(facing.m_82490_(length));
        // Example: a length of 30 and a speed of 4 put the head 30 and next 34 blocks along the
        // facing from the wave's position.
        Vec3 next = attack.m_20182_().m_82549_(facing.m_82490_(length + speed));
        // Next must be finite, within the configured altitude in absolute Y, and pass the level's
        // bounds check.
        if (!Double.isFinite(next.f_82479_) || !Double.isFinite(next.f_82480_) || !Double.isFinite(next.f_82481_)
                || Math.abs(next.f_82480_) > ExpansionConfig.CARRY_MAX_ALTITUDE.get()
                || !level.m_6857_().m_61937_(BlockPos.m_274446_(next))) return false;
        // As a set, it merges positions that share a chunk, so a short wave may hold just one
        // chunk.
        Set<ChunkPos> wanted = new HashSet<>();
        // The attack's own chunk, the beam head and where the head moves next.
        wanted.add(new ChunkPos(attack.m_20183_()));
        wanted.add(new ChunkPos(BlockPos.m_274446_(head)));
        wanted.add(new ChunkPos(BlockPos.m_274446_(next)));
        UUID id = attack.m_20148_();
        Lease old = LEASES.get(id);
        // A lease from another level is fully released there first, since its tickets belong to
        // that level.
        if (old != null && old.level() != level) {
            release(id);
            old = null;
        }
        // Only chunks that left the set lose their ticket; kept chunks are not removed here.
        if (old != null) for (ChunkPos chunk : old.chunks()) if (!wanted.contains(chunk))
            level.m_7726_().removeRegionTicket(TICKET, chunk, 2, id, true);
        // Set.copyOf stores a fixed snapshot of the chunks, which later calls compare and remove.
        LEASES.put(id, new Lease(level, owner.m_20148_(), Set.copyOf(wanted)));
        for (ChunkPos chunk : wanted) {
            level.m_7726_().addRegionTicket(TICKET, chunk, 2, id, true);
            if (!level.m_46805_(chunk.m_45615_())) level.m_6325_(chunk.f_45578_, chunk.f_45579_);
        }
        return true;
    }

    /**
     * An unknown id does nothing, so repeated releases from several handlers are harmless.
     */
    private static void release(UUID id) {
        Lease lease = LEASES.remove(id);
        if (lease != null) for (ChunkPos chunk : lease.chunks())
            lease.level().m_7726_().removeRegionTicket(TICKET, chunk, 2, id, true);
    }

    /**
     * Entries are copied first because release removes from LEASES inside the loop.
     */
    private static void releaseOwner(UUID owner) {
        for (Map.Entry<UUID, Lease> entry : List.copyOf(LEASES.entrySet()))
            if (entry.getValue().owner().equals(owner)) release(entry.getKey());
    }

    @SubscribeEvent public static void removed(EntityLeaveLevelEvent event) { if (!event.getLevel().m_5776_()) release(event.getEntity().m_20148_()); }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { if (!event.getEntity().m_9236_().m_5776_()) releaseOwner(event.getEntity().m_20148_()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { if (!event.getEntity().m_9236_().m_5776_()) releaseOwner(event.getEntity().m_20148_()); }
    /**
     * Death is filtered by player type instead of by level side.
     */
    @SubscribeEvent public static void death(LivingDeathEvent event) { if (event.getEntity() instanceof ServerPlayer player) releaseOwner(player.m_20148_()); }
    /**
     * Leases are matched by level identity, so only that level's tickets are dropped.
     */
    @SubscribeEvent public static void unload(LevelEvent.Unload event) { for (Map.Entry<UUID, Lease> entry : List.copyOf(LEASES.entrySet())) if (entry.getValue().level() == event.getLevel()) release(entry.getKey()); }
    /**
     * Every remaining lease is released, leaving LEASES empty.
     */
    @SubscribeEvent public static void stop(ServerStoppingEvent event) { for (UUID id : List.copyOf(LEASES.keySet())) release(id); }
}
