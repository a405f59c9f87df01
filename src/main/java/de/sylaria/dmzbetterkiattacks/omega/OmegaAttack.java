/*
 * Runs one ki blast technique as a phase machine whose state lives under one sub-tag of the
 * blast's persistent data. While not firing, the ball stays small in the owner's hand. Once fired
 * it flies small, then grows to a charge-scaled size, hits each living entity in the sphere once,
 * carves terrain once, and shrinks before removal. tick is the per-tick entry on both sides: the
 * client only places the held ball and emits burst meshes, while the server advances Phase and
 * Age. Clash wins and hostile ki contact both lead into impact, and suppressed cooperative members
 * only follow their group.
 */
package de.sylaria.dmzbetterkiattacks.omega;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.KiLaserEntity;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;

import de.sylaria.dmzbetterkiattacks.EffectPreferences;
import de.sylaria.dmzbetterkiattacks.clash.LiveClashes;
import de.sylaria.dmzbetterkiattacks.clash.NativeAttackHooks;
import de.sylaria.dmzbetterkiattacks.client.EnergyBurstMeshes;
import de.sylaria.dmzbetterkiattacks.team.AttackContribution;
import de.sylaria.dmzbetterkiattacks.team.AttackIndex;
import de.sylaria.dmzbetterkiattacks.team.BeamGeometry;
import de.sylaria.dmzbetterkiattacks.team.CooperativeWaveState;
import de.sylaria.dmzbetterkiattacks.team.NativeCooperativeGroup;
import de.sylaria.dmzbetterkiattacks.team.VictoryCooperativeGroup;

import java.util.ArrayList;
import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class OmegaAttack {
    /**
     * Matched against the projectile's technique id by is, so every check in this class starts
     * from that id.
     */
    public static final String ID = "betterki_omega_blaster";
    /**
     * Size of the held and flying ball, lower bound for every stored final size, and, halved, the
     * radius of the flight segment used for beam contact.
     */
    public static final float SMALL = 0.35f;
    private static final String KEY = "BetterKiOmega";

    private OmegaAttack() {}

    public static boolean is(AbstractKiProjectile attack) {
        return ID.equals(attack.getTechniqueId());
    }
    public static OmegaState phase(KiBlastEntity blast) {
        // Clamps the stored ordinal into the enum range, so a stray value such as 9 reads as
        // CLASH, the last constant, instead of throwing.
        return OmegaState.values()[Math.max(0, Math.min(OmegaState.values().length - 1, blast.getPersistentData().m_128469_(KEY).m_128451_("Phase")))];
    }
    public static boolean clashEligible(AbstractKiProjectile attack) {
        // Only a firing Omega blast that is still charging, flying or already clashing can enter a
        // clash; once expanding, active or ending it is excluded.
        return attack instanceof KiBlastEntity blast && is(blast) && blast.isFiring()
                && (phase(blast) == OmegaState.CHARGING || phase(blast) == OmegaState.THROWN_SMALL || phase(blast) == OmegaState.CLASH);
    }

    /**
     * Forces THROWN_SMALL first because impact acts only from that phase. The new life is the
     * current age plus all three phase durations plus 20 spare ticks, which is 140 extra ticks
     * with default config. If impact returns early, for example while still clash-locked, the
     * blast stays THROWN_SMALL but keeps the extended life.
     */
    public static void clashWon(AbstractKiProjectile attack) {
        if (!(attack instanceof KiBlastEntity blast) || !is(blast) || blast.m_213877_()) return;
        CompoundTag data = data(blast);
        data.m_128405_("Phase", OmegaState.THROWN_SMALL.ordinal());
        impact(blast);
        blast.setMaxLife(blast.f_19797_ + OmegaConfig.EXPANSION_TICKS.get() + OmegaConfig.ACTIVE_TICKS.get() + OmegaConfig.ENDING_TICKS.get() + 20);
    }
    /**
     * Creates the sub-tag on first use and stores it in the root before returning it, so that
     * later writes through the returned tag are kept with the entity.
     */
    private static CompoundTag data(KiBlastEntity blast) {
        CompoundTag root = blast.getPersistentData();
        if (!root.m_128441_(KEY)) root.m_128365_(KEY, new CompoundTag());
        return root.m_128469_(KEY);
    }
    /**
     * The getter floors at SMALL, so a blast with no stored FinalSize reads as 0.35.
     */
    public static float finalSize(KiBlastEntity blast) { return Math.max(SMALL, data(blast).m_128457_("FinalSize")); }
    /**
     * The setter clamps into [SMALL, MAX_SIZE]; with the default cap of 24, a value of 30 is
     * stored as 24.
     */
    public static void finalSize(KiBlastEntity blast, float value) { data(blast).m_128350_("FinalSize", Math.min((float) (double) OmegaConfig.MAX_SIZE.get(), Math.max(SMALL, value))); }
    /**
     * Replaces the target's whole Omega sub-tag with the source's, carrying phase, age, sizes and
     * hit flags across.
     */
    public static void transferState(KiBlastEntity from, KiBlastEntity to) { to.getPersistentData().m_128365_(KEY, data(from).m_6426_()); }
    /**
     * The entity position is the bottom of the ball, so the center lies half a size above it.
     */
    public static Vec3 center(KiBlastEntity blast) { return blast.m_20182_().m_82520_(0, blast.getSize() / 2, 0); }
    /**
     * Resizes while keeping the center fixed: with a center at y 10 and a new size of 4, the
     * position moves to y 8.
     */
    private static void size(KiBlastEntity blast, float value) { Vec3 center = center(blast); blast.setSize(value); blast.m_6034_(center.f_82479_, center.f_82480_ - value / 2, center.f_82481_); }
    /**
     * Acts only on the server for a firing, unlocked, unsuppressed blast in THROWN_SMALL, so
     * repeated calls after the switch to EXPANDING do nothing. The life extension is the three
     * phase durations plus 2, which is 122 ticks by default. It is applied to every member of a
     * cooperative Omega group, or else to this blast alone, and it is taken through max so that it
     * never shortens an existing life.
     */
    public static void impact(KiBlastEntity blast) {
        if (blast instanceof CooperativeWaveState state && state.betterki$suppressed()) return;
        if (blast.m_9236_().m_5776_() || !blast.isFiring() || blast.isClashLocked() || phase(blast) != OmegaState.THROWN_SMALL) return;
        CompoundTag data = data(blast);
        data.m_128405_("Phase", OmegaState.EXPANDING.ordinal()); data.m_128405_("Age", 0);
        blast.m_20256_(Vec3.f_82478_); blast.f_19812_ = true;
        int impactLife = OmegaConfig.EXPANSION_TICKS.get() + OmegaConfig.ACTIVE_TICKS.get() + OmegaConfig.ENDING_TICKS.get() + 2;
        NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(blast.m_20148_());
        if (group instanceof CooperativeOmegaGroup) {
            for (AbstractKiProjectile member : group.attacks()) member.setMaxLife(Math.max(member.getMaxLife(), member.f_19797_ + impactLife));
        } else blast.setMaxLife(Math.max(blast.getMaxLife(), blast.f_19797_ + impactLife));
    }
    public static void tick(KiBlastEntity blast) {
        if (blast instanceof CooperativeWaveState state && state.betterki$suppressed()) {
            // A suppressed blast runs none of its own phase logic. On the server it is positioned
            // by whichever cooperative group it belongs to, and on the client it does nothing.
            if (!blast.m_9236_().m_5776_() && NativeCooperativeGroup.lookup(blast.m_20148_()) instanceof CooperativeOmegaGroup group) group.follow(blast);
            else if (!blast.m_9236_().m_5776_() && NativeCooperativeGroup.lookup(blast.m_20148_()) instanceof VictoryCooperativeGroup group) group.follow(blast);
            return;
        }
        if (blast.m_9236_().m_5776_()) {
            // The client repeats the hand placement every tick so that the held ball tracks the
            // owner's view before the server sends a position.
            if (!blast.isFiring() && blast.m_19749_() instanceof LivingEntity owner) placeInHand(blast, owner);
            expansionMesh(blast); return;
        }
        // The blast is discarded when its owner is not a ServerPlayer, fails either of the two
        // owner checks, or stands in another level.
        if (!(blast.m_19749_() instanceof ServerPlayer owner) || !owner.m_6084_() || owner.m_9232_() || owner.m_9236_() != blast.m_9236_()) { blast.m_146870_(); return; }
        CompoundTag data = data(blast);
        if (!blast.isFiring()) {
            // BaseSize is recorded only once, floored at 1, before the ball is shrunk to SMALL, so
            // it keeps the pre-throw size that expandedSize later scales.
            if (!data.m_128441_("BaseSize")) data.m_128350_("BaseSize", Math.max(1f, blast.getSize()));
            blast.setSize(SMALL); blast.m_20256_(Vec3.f_82478_); placeInHand(blast, owner); return;
        }
        // This runs on the first firing tick. A missing contribution counts as 100% charge, so a
        // base of 6 at 150% charge gives a final size of 9, and at 100% it stays 6. The velocity
        // keeps its direction, is rescaled to the configured flight speed, and the same tick falls
        // through to the checks below.
        if (phase(blast) == OmegaState.CHARGING) {
            float charge = (float) (double) AttackIndex.contribution(blast).map(AttackContribution::chargePercent).orElse(100.0);
            data.m_128350_("FinalSize", OmegaState.expandedSize(data.m_128457_("BaseSize"), charge, (float) (double) OmegaConfig.MAX_SIZE.get()));
            data.m_128405_("Phase", OmegaState.THROWN_SMALL.ordinal()); data.m_128405_("Age", 0);
            blast.setSize(SMALL); blast.m_20256_(blast.m_20184_().m_82541_().m_82490_(OmegaConfig.SPEED.get())); blast.f_19812_ = true;
        }
        // While locked in a clash the ball is held still and grows toward FinalSize, capped at 4,
        // over the expansion duration. It returns before the age step below, so the normal phases
        // are paused.
        if (blast.isClashLocked()) {
            if (phase(blast) != OmegaState.CLASH) { data.m_128405_("Phase", OmegaState.CLASH.ordinal()); data.m_128405_("Age", 0); }
            int age = data.m_128451_("Age") + 1; data.m_128405_("Age", age); blast.m_20256_(Vec3.f_82478_);
            size(blast, OmegaState.growth(SMALL, Math.min(4f, data.m_128457_("FinalSize")), age, OmegaConfig.EXPANSION_TICKS.get())); return;
        }
        // Age counts ticks within the current phase; every phase change below resets it to 0.
        int age = data.m_128451_("Age") + 1; data.m_128405_("Age", age);
        switch (phase(blast)) {
            case THROWN_SMALL -> {
                blast.setSize(SMALL);
                // Ignores itself, attacks by the same owner, removed or suppressed projectiles,
                // and attacks by players friendly to the owner. The first attack it touches either
                // starts an Omega clash or, if no clash starts, makes the ball expand. The break
                // limits this to one contact per tick.
                if (OmegaConfig.COLLIDE_KI.get()) for (AbstractKiProjectile other : AttackIndex.firing(owner.m_284548_())) {
                    if (other == blast || other.m_19749_() == owner || other.m_213877_()
                            || other instanceof CooperativeWaveState waveState && waveState.betterki$suppressed()
                            || other.m_19749_() instanceof ServerPlayer player && NativeAttackHooks.friendly(owner, player)
                            || !touchesKi(blast, other)) continue;
                    if (!LiveClashes.tryOmegaContact(blast, other)) {
                        impact(blast);
                    }
                    break;
                }
                // A ball that never touches anything is removed once its life runs out.
                if (blast.f_19797_ >= blast.getMaxLife()) {
                    blast.m_146870_();
                }
            }
            case EXPANDING -> {
                // Grows from SMALL to FinalSize along the smoothstep curve; at the last expansion
                // tick the size equals FinalSize before ACTIVE begins.
                blast.m_20256_(Vec3.f_82478_); size(blast, OmegaState.growth(SMALL, data.m_128457_("FinalSize"), age, OmegaConfig.EXPANSION_TICKS.get()));
                if (age >= OmegaConfig.EXPANSION_TICKS.get()) { data.m_128405_("Phase", OmegaState.ACTIVE.ordinal()); data.m_128405_("Age", 0); }
            }
            case ACTIVE -> {
                // Entities are first gathered from the bounding box widened by the radius, then
                // kept only if their box center lies inside the sphere, compared by squared
                // distance. A flag keyed by the target's UUID makes each entity take damage or
                // healing at most once per blast.
                blast.m_20256_(Vec3.f_82478_); if (blast.isClashLocked()) break; Vec3 center = center(blast); double radius = blast.getSize() / 2;
                for (LivingEntity target : blast.m_9236_().m_45976_(LivingEntity.class, blast.m_20191_().m_82400_(radius))) {
                    String key = "Hit_" + target.m_20148_(); if (data.m_128471_(key) || !blast.shouldDamage(target) || target.m_20191_().m_82399_().m_82557_(center) > radius * radius) continue;
                    data.m_128379_(key, true); if (blast.applyDamageOrHeal(target, blast.getKiDamage())) blast.onSuccessfulHit(target);
                }
                // The TerrainDone flag makes carving happen only on the first active tick, at the
                // size reached then.
                if (!data.m_128471_("TerrainDone")) { data.m_128379_("TerrainDone", true); carve(blast, center, radius); }
                if (age >= OmegaConfig.ACTIVE_TICKS.get()) { data.m_128405_("Phase", OmegaState.ENDING.ordinal()); data.m_128405_("Age", 0); }
            }
            // Shrinks from FinalSize down to 0.01 and removes the blast once the ending duration
            // has passed.
            case ENDING -> { size(blast, OmegaState.growth(data.m_128457_("FinalSize"), 0.01F, age, OmegaConfig.ENDING_TICKS.get())); if (age >= OmegaConfig.ENDING_TICKS.get()) blast.m_146870_(); }
            default -> {}
        }
    }
    private static BeamGeometry.Point point(Vec3 vector) { return new BeamGeometry.Point(vector.f_82479_, vector.f_82480_, vector.f_82481_); }
    /**
     * Beams are tested as segments from their position along the clash direction, with the length
     * floored at 0 and the other attack's size as thickness. The ball is tested as a swept segment
     * from last tick's center to this one with radius SMALL/2, so a fast ball cannot pass through
     * a thin beam. Any other attack is tested as a box overlap with the ball's box widened by 0.1.
     */
    private static boolean touchesKi(KiBlastEntity blast, AbstractKiProjectile other) {
        if (other instanceof KiWaveEntity || other instanceof KiLaserEntity) {
            Vec3 start = other.m_20182_();
            Vec3 end = start.m_82549_(Vec3.m_82498_(other.getClashPitch(), other.getClashYaw()).m_82490_(Math.max(0F, other.getClashBeamLength())));
            Vec3 omegaCenter = center(blast);
            Vec3 omegaPrevious = omegaCenter.m_82546_(blast.m_20184_());
            return BeamGeometry.touching(
                    new BeamGeometry.Segment(point(omegaPrevious), point(omegaCenter), SMALL / 2F),
                    new BeamGeometry.Segment(point(start), point(end), other.getSize()));
        }
        return other.m_20191_().m_82381_(blast.m_20191_().m_82400_(0.1));
    }
    private static void placeInHand(KiBlastEntity blast, LivingEntity owner) {
        // Right is the horizontal perpendicular to the look vector. The ball sits 0.55 forward,
        // 0.4 to the right and 0.4 below the eyes, and is lowered by half of SMALL because the
        // position is the ball's bottom.
        Vec3 look = owner.m_20154_(); Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_(); Vec3 hand = owner.m_146892_().m_82549_(look.m_82490_(0.55)).m_82549_(right.m_82490_(0.4)).m_82520_(0, -0.4, 0);
        blast.m_6034_(hand.f_82479_, hand.f_82480_ - SMALL / 2F, hand.f_82481_);
    }
    private static void expansionMesh(KiBlastEntity blast) {
        // Bursts appear only on a firing ball larger than 0.7. The interval is ceil(12 / density)
        // ticks, doubled under reduced flashes: a density of 0.5 gives every 24 ticks, or 48 when
        // reduced. The seed mixes the UUID with the age, so each burst differs.
        if (!blast.isFiring() || blast.getSize() <= SMALL * 2F || !EffectPreferences.ENABLED.get()) return;
        double density = EffectPreferences.DENSITY.get() * EffectPreferences.OMEGA_DENSITY.get(); if (density <= 0) return;
        boolean reduced = EffectPreferences.REDUCED_FLASHES.get();
        int interval = (int) Math.ceil(12 / Math.max(0.001, density)) * (reduced ? 2 : 1); if (blast.f_19797_ % interval != 0) return;
        EnergyBurstMeshes.emit(center(blast), blast.getSize() * (reduced ? 0.36F : 0.6F), 0x88FF33, blast.m_20148_().getLeastSignificantBits() + blast.f_19797_);
    }
    private static void carve(KiBlastEntity blast, Vec3 center, double radius) {
        // Collects cube offsets inside the sphere that lie above the level's lower bound and pass
        // its position check. These are sorted nearest to the center first, so the MAX_BLOCKS
        // budget is spent from the inside out, and only positions whose destroy call succeeds use
        // up the budget. The cast requires the blast entity to implement OmegaTerrainAccess.
        if (!OmegaConfig.BLOCKS.get() || !blast.isBlockDestructionEnabled()) return;
        int remaining = OmegaConfig.MAX_BLOCKS.get(); int reach = (int) Math.ceil(radius); BlockPos origin = BlockPos.m_274446_(center);
        ArrayList<BlockPos> positions = new ArrayList<>();
        for (int y = -reach; y <= reach; y++) for (int x = -reach; x <= reach; x++) for (int z = -reach; z <= reach; z++) {
            if (x * x + y * y + z * z > radius * radius) continue;
            BlockPos position = origin.m_7918_(x, y, z); if (position.m_123342_() > blast.m_9236_().m_141937_() && blast.m_9236_().m_46805_(position)) positions.add(position);
        }
        positions.sort(Comparator.comparingDouble(position -> position.m_123331_(origin)));
        for (BlockPos position : positions) {
            if (remaining <= 0) break;
            if (((OmegaTerrainAccess) blast).betterki$omegaDestroy(position)) remaining--;
        }
    }
}
