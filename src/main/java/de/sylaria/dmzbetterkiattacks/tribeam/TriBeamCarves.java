/*
 * Carves blocks inside a triangular beam prism for ki wave attacks, spreading the work over server
 * ticks. volume sizes a TriBeamVolume from the attack and config, and enqueue appends a Job to the
 * shared JOBS queue. tick drains that queue at the end of each server tick under shared scan and
 * block budgets, moving unfinished jobs to the back. Jobs of an unloading level are dropped, and
 * the queue is cleared when the server stops.
 */
package de.sylaria.dmzbetterkiattacks.tribeam;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.TechniqueConfig;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.stats.techniques.KiAttackData;

import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;
import de.sylaria.dmzbetterkiattacks.omega.OmegaTerrainAccess;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Executes carving as a budgeted work queue.
 */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class TriBeamCarves {
    private static final ArrayDeque<Job> JOBS = new ArrayDeque<>();
    private TriBeamCarves() {}

    public static TriBeamVolume volume(KiBlastEntity attack, Vec3 origin) {
        OmegaTerrainAccess access = (OmegaTerrainAccess) attack;
        Vec3 direction = attack.m_20184_();
        // A vector whose m_82556_ is below 1e-10 gives no usable direction, so the owner's
        // m_20154_ vector is used instead when an owner exists.
        if (direction.m_82556_() < 1.0e-10 && attack.m_19749_() != null) {
            direction = attack.m_19749_().m_20154_();
        }

        double radius = Math.min(attack.getSize(),
                access.betterki$nativeDestructionRadius(attack.getSize()));
        boolean neo = "neo_kikoho".equals(attack.getTechniqueId());
        double diameters = (neo ? NeoTriBeamConfig.NEO_WAVE_DIAMETERS
                : NeoTriBeamConfig.TRI_WAVE_DIAMETERS).get();
        TechniqueConfig.TechniqueTypeConfig wave = ConfigManager.getTechniqueConfig()
                .getKiTypeConfig(KiAttackData.KiType.WAVE);
        // Example: size 2 and destruction multiplier 1.5 give 2*4*1.5 = 12; with 3 diameters the
        // length becomes min(CARVE_LENGTH, 2*12*3 = 72). A negative multiplier counts as zero, and
        // enqueue then rejects the zero length.
        double waveRadius = attack.getSize() * 4.0f
                * Math.max(0.0, wave.getDestructionMultiplier());
        // A non-positive cap leaves waveRadius unchanged; if the reflective lookup fails, volume
        // throws rather than returning an uncapped length.
        if (DmzGeneration.modern()) {
            try {
                double limit = ((Number) wave.getClass()
                        .getMethod("getMaxDestructionRadius").invoke(wave))
                        .doubleValue();
                if (limit > 0.0) waveRadius = Math.min(waveRadius, limit);
            } catch (ReflectiveOperationException cause) {
                throw new IllegalStateException("Cannot read native modern Wave terrain limit", cause);
            }
        }
        double length = Math.min(NeoTriBeamConfig.CARVE_LENGTH.get(),
                2.0 * waveRadius * diameters);
        return TriBeamVolume.of(origin, direction, Math.max(0.0, radius),
                Math.max(0.0, length));
    }

    public static void enqueue(KiBlastEntity attack, TriBeamVolume volume) {
        // Filtering here is what lets Job cast the level to ServerLevel and rely on a non-empty
        // volume.
        if (!(attack.m_9236_() instanceof ServerLevel)
                || !attack.isBlockDestructionEnabled()
                || volume.radius() <= 0.0 || volume.length() <= 0.0) return;
        JOBS.addLast(new Job(attack, volume));
    }

    public static int pending() { return JOBS.size(); }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        int scans = NeoTriBeamConfig.SCANS_PER_TICK.get();
        int blocks = NeoTriBeamConfig.BLOCKS_PER_TICK.get();
        // Each job queued when the tick starts is visited at most once, because requeued jobs land
        // behind that count; the loop also ends once either budget runs out.
        for (int jobs = JOBS.size(); jobs-- > 0 && !JOBS.isEmpty()
                && scans > 0 && blocks > 0; ) {
            Job job = JOBS.removeFirst();
            Entity owner = job.owner;
            // These jobs are dropped rather than requeued: carving is disabled, or the owner died,
            // was removed or is in another level. A job without an owner keeps running.
            if (!NeoTriBeamConfig.ENABLED.get() || (owner != null
                    && (!owner.m_6084_() || owner.m_213877_()
                    || owner.m_9236_() != job.level))) {
                continue;
            }

            // The job gets a share of the configured scans split over the jobs still to visit, at
            // least 256 but no more than is left: 4096 scans and four queued jobs give the first
            // one 4096/4 = 1024.
            int slice = Math.min(scans, Math.max(256,
                    NeoTriBeamConfig.SCANS_PER_TICK.get() / Math.max(1, jobs + 1)));
            while (slice-- > 0 && scans-- > 0 && blocks > 0 && !job.done()) {
                BlockPos pos = job.next();
                // Each position costs a scan even when skipped here; null means outside the prism,
                // and positions at or past either y bound or failing m_46805_ are skipped too.
                if (pos == null || pos.m_123342_() <= job.level.m_141937_()
                        || pos.m_123342_() >= job.level.m_151558_()
                        || !job.level.m_46805_(pos)) continue;
                // Only a true result costs a block from the tick budget and counts toward the
                // job's CARVE_BLOCKS limit.
                if (((OmegaTerrainAccess) job.attack).betterki$omegaDestroy(pos)) {
                    blocks--;
                    job.removed++;
                }
            }
            if (!job.done()) JOBS.addLast(job);
        }
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        JOBS.removeIf(j -> j.level == event.getLevel());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) { JOBS.clear(); }

    /**
     * The cursor sweeps planes across the dominant axis of forward, from extent behind the origin
     * to extent past the end. In each plane it scans a square of side 2*extent+1 around the beam's
     * center.
     */
    private static final class Job {
        final KiBlastEntity attack;
        final Entity owner;
        final ServerLevel level;
        final TriBeamVolume volume;
        final int axis, a, b, sign, last, extent, limit;
        int plane, u, v, removed;

        Job(KiBlastEntity attack, TriBeamVolume volume) {
            this.attack = attack;
            this.owner = attack.m_19749_();
            this.level = (ServerLevel) attack.m_9236_();
            this.volume = volume;
            double x = Math.abs(volume.forward().f_82479_);
            double y = Math.abs(volume.forward().f_82480_);
            double z = Math.abs(volume.forward().f_82481_);
            axis = x >= y && x >= z ? 0 : y >= z ? 1 : 2;
            a = (axis + 1) % 3;
            b = (axis + 2) % 3;
            sign = component(volume.forward(), axis) < 0.0 ? -1 : 1;
            // Radius 1.5 gives extent ceil(3)+1 = 4, so each plane scans 9 by 9 cells.
            extent = (int) Math.ceil(volume.radius() * 2.0) + 1;
            plane = (int) Math.floor(component(volume.origin(), axis))
                    - sign * extent;
            last = (int) Math.floor(component(volume.origin().m_82549_(
                    volume.forward().m_82490_(volume.length())), axis))
                    + sign * extent;
            u = v = -extent;
            limit = NeoTriBeamConfig.CARVE_BLOCKS.get();
        }

        /**
         * The job is finished once plane has passed last in the sign direction or CARVE_BLOCKS
         * removals are reached.
         */
        boolean done() { return sign * (plane - last) > 0 || removed >= limit; }

        BlockPos next() {
            // t puts center's axis coordinate in the middle of the current plane. It divides by
            // forward's component of largest magnitude.
            double t = (plane + 0.5 - component(volume.origin(), axis))
                    / component(volume.forward(), axis);
            Vec3 center = volume.origin().m_82549_(volume.forward().m_82490_(t));
            int[] xyz = new int[3];
            xyz[axis] = plane;
            xyz[a] = (int) Math.floor(component(center, a)) + u;
            xyz[b] = (int) Math.floor(component(center, b)) + v;
            // u runs fastest, then v; after a plane's last cell the cursor steps one plane along
            // sign.
            if (++u > extent) {
                u = -extent;
                if (++v > extent) { v = -extent; plane += sign; }
            }
            BlockPos pos = new BlockPos(xyz[0], xyz[1], xyz[2]);
            return volume.contains(Vec3.m_82512_(pos)) ? pos : null;
        }

        static double component(Vec3 p, int axis) {
            return axis == 0 ? p.f_82479_ : axis == 1 ? p.f_82480_ : p.f_82481_;
        }
    }
}
