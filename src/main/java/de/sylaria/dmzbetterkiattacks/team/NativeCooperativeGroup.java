/*
 * Merges the released ki projectiles of several players into one group that acts through a single
 * lead entity. A CooperativeAttackGroup model holds the contributions, picks the lead and supplies
 * the combined size, damage and colours, while a join-time snapshot of each member's entity is
 * kept for geometry and split. apply suppresses every non-lead member and writes the combined
 * values onto the lead. A static index maps each member entity's UUID to its group, so join,
 * leave, discard, split and the continue methods must keep it in step. hit divides the lead's
 * damage among owners and queues rewards, which reward then replays.
 */
package de.sylaria.dmzbetterkiattacks.team;

import com.dragonminez.common.init.MainDamageTypes;
import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.KiLaserEntity;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;

import de.sylaria.dmzbetterkiattacks.ManualAttacks;
import de.sylaria.dmzbetterkiattacks.clash.ModernClashHooks;
import de.sylaria.dmzbetterkiattacks.omega.CooperativeOmegaGroup;
import de.sylaria.dmzbetterkiattacks.omega.OmegaAttack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public abstract class NativeCooperativeGroup<T extends AbstractKiProjectile> {
    /**
     * Shared by every group of every subclass and keyed by entity UUID, not player UUID, so an
     * attack belongs to at most one group; join rejects attacks already listed here.
     */
    private static final Map<UUID, NativeCooperativeGroup<?>> BY_ATTACK = new HashMap<>();

    /**
     * True only while reward is running onSuccessfulHit callbacks, so other code can recognise
     * those nested hits; reward resets it in a finally block.
     */
    private static boolean rewarding;

    public static NativeCooperativeGroup<?> lookup(UUID attack) {
        return BY_ATTACK.get(attack);
    }

    public static boolean rewarding() {
        return rewarding;
    }

    public static int totalIndexedAttacks() {
        return BY_ATTACK.size();
    }

    public static List<NativeCooperativeGroup<?>> allGroups() {
        // The set collapses the repeated values, since a group is stored once for each of its
        // members.
        return List.copyOf(new HashSet<>(BY_ATTACK.values()));
    }

    /**
     * Snapshot taken when a member joins; lifetime is the manual window when that is positive,
     * otherwise the remaining life.
     */
    private record Original<T extends AbstractKiProjectile>(T entity, Vec3 origin, float yaw, float pitch,
                                                             float size, float damage, int main,
                                                             int border, int outline, int lifetime) {
    }

    private final CooperativeAttackGroup model;
    /**
     * Target UUID to the players whose shares counted in the last applied hit; reward consumes
     * each entry.
     */
    private final Map<UUID, List<UUID>> pendingRewards = new HashMap<>();
    /**
     * Multiplier applied to the model damage in apply; scalePower sets it.
     */
    private double powerScale = 1.0;
    /**
     * When set, groupPosition returns it instead of averaging origins; leave for waves and lasers,
     * transferLead and continueWaves set it.
     */
    private Vec3 retainedOrigin;
    /**
     * Only waves and lasers get an entry: ticks each member may still support, counted down in
     * validate.
     */
    private final Map<UUID, Integer> supportTicks = new HashMap<>();
    /**
     * Keyed by player UUID; insertion order is join order, so iteration and the first-member level
     * check in join follow it.
     */
    private final LinkedHashMap<UUID, Original<T>> originals = new LinkedHashMap<>();

    protected NativeCooperativeGroup(int maximum) {
        model = new CooperativeAttackGroup(maximum);
    }

    protected abstract boolean supports(T attack);

    protected abstract double radius(float size);

    protected double combinedSize() {
        return model.size();
    }

    protected void applySize(T lead, float size) {
        lead.setSize(size);
    }

    /**
     * Only acts when the given attack is the current lead, putting the combined size back after
     * other code has overwritten it.
     */
    public void restoreCombinedSize(AbstractKiProjectile attack) {
        T lead = lead().orElse(null);
        if (lead == attack) {
            applySize(lead, (float) combinedSize());
        }
    }

    protected Vec3 groupPosition(T lead) {
        // Otherwise the result is built from Vec3.f_82478_ plus each origin scaled by one over the
        // member count, so with two members each origin adds half.
        if (retainedOrigin != null) return retainedOrigin;
        Vec3 origin = Vec3.f_82478_;
        for (var original : originals.values()) {
            origin = origin.m_82549_(original.origin().m_82490_(1.0 / originals.size()));
        }
        return origin;
    }

    public CooperativeAttackGroup model() {
        return model;
    }

    public Optional<T> lead() {
        // Maps the model's lead member back, by player id, to the stored entity.
        return model.lead().map(member -> originals.get(member.contribution().playerId()).entity());
    }

    public List<T> attacks() {
        return originals.values().stream().map(Original::entity).toList();
    }

    /**
     * Scans by entity UUID because originals is keyed by player; yields 1 when the attack is not a
     * member.
     */
    public int originalLifetime(UUID attack) {
        return originals.values().stream().filter(original -> original.entity().m_20148_().equals(attack))
                .findFirst().map(Original::lifetime).orElse(1);
    }

    public boolean tracksVictoryLifetime(UUID attack) {
        return supportTicks.containsKey(attack);
    }

    /**
     * NaN, infinite and negative scales throw; zero is allowed, and apply rewrites the lead's
     * damage at once.
     */
    public void scalePower(double scale) {
        if (!Double.isFinite(scale) || scale < 0.0) {
            throw new IllegalArgumentException("Invalid group power scale");
        }
        powerScale = scale;
        apply();
    }

    /**
     * One segment per model member, built from the join snapshot; the beam length is floored at
     * 0.1, so a zero-length beam still gets a segment.
     */
    public List<BeamMergeGroups.Member> geometry() {
        ArrayList<BeamMergeGroups.Member> result = new ArrayList<>();
        for (CooperativeAttackGroup.Member member : model.members()) {
            Original<T> original = originals.get(member.contribution().playerId());
            result.add(new BeamMergeGroups.Member(member.contribution(), CooperativeWaves.segment(
                    original.origin(), original.yaw(), original.pitch(),
                    Math.max(0.1F, original.entity().getClashBeamLength()), radius(original.size()))));
        }
        return result;
    }

    public boolean join(T attack) {
        return join(attack, false);
    }

    public boolean joinClash(T attack) {
        return join(attack, true);
    }

    /**
     * Rejects a client-side level, a missing contribution, manual phase 2 on the attack or lead,
     * duplicates, clash locks unless allowed, unsupported or suppressed attacks, a level differing
     * from the first member's, and a full model. Only once the model accepts are originals and the
     * index written, so a rejected attack leaves no trace.
     */
    private boolean join(T attack, boolean allowClashLock) {
        if (attack.m_9236_().m_5776_()) throw new IllegalArgumentException("Server only");
        AttackContribution contribution = AttackIndex.contribution(attack)
                .orElseThrow(() -> new IllegalArgumentException("Missing released contribution"));
        if (attack instanceof NativeManualState manual && manual.betterki$manualPhase() == 2) return false;
        if (lead().orElse(null) instanceof NativeManualState manual && manual.betterki$manualPhase() == 2) return false;
        if (BY_ATTACK.containsKey(attack.m_20148_())
                || !allowClashLock && attack.isClashLocked()
                || !supports(attack)
                || ((CooperativeWaveState) attack).betterki$suppressed()) {
            return false;
        }
        if (!originals.isEmpty() && originals.values().iterator().next().entity().m_9236_() != attack.m_9236_()) return false;
        if (!model.join(new CooperativeAttackGroup.Member(contribution, attack.getColor(),
                attack.getColorBorder(), attack.getColorOutline()))) {
            return false;
        }
        // Example: max life 100 and fire tick 30 give 70; a fire tick of -5 counts as 0, giving
        // 100; the result is never below 1.
        int manualLifetime = ManualAttacks.originalWindow(attack);
        originals.put(contribution.playerId(), new Original<>(attack, attack.m_20182_(), attack.getClashYaw(),
                attack.getClashPitch(), attack.getSize(),
                attack.getKiDamage(), attack.getColor(), attack.getColorBorder(), attack.getColorOutline(),
                manualLifetime > 0
                        ? manualLifetime
                        : Math.max(1, attack.getMaxLife() - Math.max(0, attack.getFireTick()))));
        BY_ATTACK.put(attack.m_20148_(), this);
        // Remaining support ticks are max life minus f_19797_, at least 1.
        if (attack instanceof KiWaveEntity || attack instanceof KiLaserEntity) {
            supportTicks.put(attack.m_20148_(), Math.max(1, attack.getMaxLife() - attack.f_19797_));
        }
        // apply runs first so the lead is settled before AttackCarry.merge targets it.
        apply();
        AttackCarry.merge(attack, lead().orElseThrow());
        return true;
    }

    /**
     * Rebuilds a side of at least two attacks, one of them an OmegaAttack, into a single
     * VictoryCooperativeGroup ordered by joinedTick. Candidates that are m_213877_ or lack a
     * contribution are dropped first. If every remaining attack already shares one group nothing
     * changes and true is returned.
     */
    public static boolean continueOmegaSide(List<AbstractKiProjectile> candidates, int maximum) {
        List<AbstractKiProjectile> ordered = candidates.stream()
                .filter(attack -> !attack.m_213877_() && AttackIndex.contribution(attack).isPresent())
                .sorted(Comparator.comparingLong(attack -> AttackIndex.contribution(attack).orElseThrow().joinedTick()))
                .toList();
        if (ordered.size() < 2 || ordered.stream().noneMatch(OmegaAttack::is)) return false;
        NativeCooperativeGroup<?> existing = lookup(ordered.get(0).m_20148_());
        if (existing != null && ordered.stream().allMatch(attack -> lookup(attack.m_20148_()) == existing)) {
            return true;
        }
        NativeCooperativeGroup<AbstractKiProjectile> group = new VictoryCooperativeGroup(maximum);
        HashSet<NativeCooperativeGroup<?>> previousGroups = new HashSet<>();
        for (AbstractKiProjectile attack : ordered) {
            AttackContribution contribution = AttackIndex.contribution(attack).orElseThrow();
            NativeCooperativeGroup<?> previous = lookup(attack.m_20148_());
            // An earlier group's snapshot, found by player id, is reused so the first-join origin,
            // direction and colours survive the rebuild.
            Original<?> original = previous == null ? null : previous.originals.get(contribution.playerId());
            int manualLifetime = ManualAttacks.originalWindow(attack);
            if (original == null) {
                original = new Original<>(attack, attack.m_20182_(), attack.getClashYaw(), attack.getClashPitch(),
                        attack.getSize(), attack.getKiDamage(),
                        attack.getColor(), attack.getColorBorder(), attack.getColorOutline(),
                        manualLifetime > 0
                                ? manualLifetime
                                : Math.max(1, attack.getMaxLife() - Math.max(0, attack.getFireTick())));
            }
            group.model.join(new CooperativeAttackGroup.Member(contribution, original.main(), original.border(), original.outline()));
            group.originals.put(contribution.playerId(), new Original<>(attack, original.origin(), original.yaw(),
                    original.pitch(), original.size(), original.damage(), original.main(), original.border(),
                    original.outline(), original.lifetime()));
            // Support ticks carry over from the earlier group, so the countdown continues instead
            // of restarting.
            if (attack instanceof KiWaveEntity || attack instanceof KiLaserEntity) {
                group.supportTicks.put(attack.m_20148_(), previous == null
                        ? original.lifetime()
                        : previous.supportTicks.getOrDefault(attack.m_20148_(), original.lifetime()));
            }
            // A ball coming from a CooperativeOmegaGroup keeps that group's recorded final size
            // instead of the snapshot size.
            float finalSize = previous instanceof CooperativeOmegaGroup omegaGroup
                    && attack instanceof KiBlastEntity ball
                    ? omegaGroup.originalFinalSize(ball)
                    : original.size();
            ((VictoryCooperativeGroup) group).remember(attack, finalSize, previous instanceof CooperativeOmegaGroup);
            if (previous != null) previousGroups.add(previous);
        }
        // Earlier groups are emptied rather than discarded, because discard would run m_146870_ on
        // entities that now belong to the new group; their index entries are overwritten below.
        for (NativeCooperativeGroup<?> previous : previousGroups) {
            previous.originals.clear();
            previous.model.close();
            previous.pendingRewards.clear();
            previous.supportTicks.clear();
        }
        // The earliest joined attack leads and gathers every other member's hit history and
        // carried state.
        AbstractKiProjectile lead = ordered.get(0);
        for (AbstractKiProjectile attack : ordered) {
            BY_ATTACK.put(attack.m_20148_(), group);
            if (attack != lead) {
                ((CooperativeHitHistory) lead).betterki$hitHistory()
                        .addAll(((CooperativeHitHistory) attack).betterki$hitHistory());
                AttackCarry.merge(attack, lead);
            }
        }
        group.apply();
        return true;
    }

    /**
     * Waves differing from the earliest in armour penetration or max hits stop the merge entirely,
     * as does a list of fewer than two; every wave must have a contribution or the sort throws.
     */
    public static void continueWaves(List<KiWaveEntity> waves, int maximum) {
        if (waves.size() < 2) return;
        ArrayList<KiWaveEntity> ordered = new ArrayList<>(waves);
        ordered.sort(Comparator.comparingLong(wave -> AttackIndex.contribution(wave).orElseThrow().joinedTick()));
        KiWaveEntity first = ordered.get(0);
        if (ordered.stream().anyMatch(wave ->
                wave.getArmorPenetration() != first.getArmorPenetration() || wave.getMaxHits() != first.getMaxHits())) {
            return;
        }
        ArrayList<Original<KiWaveEntity>> retained = new ArrayList<>();
        HashSet<NativeCooperativeGroup<?>> previousGroups = new HashSet<>();
        HashMap<UUID, Integer> remainingLifetimes = new HashMap<>();
        for (KiWaveEntity wave : ordered) {
            NativeCooperativeWaveGroup previous = NativeCooperativeWaveGroup.forAttack(wave.m_20148_());
            Original<KiWaveEntity> original;
            if (previous != null) {
                // private fields are only reachable through the base type
                NativeCooperativeGroup<KiWaveEntity> base = previous;
                // The earlier snapshot is looked up by the UUID of the wave's m_19749_ owner.
                original = base.originals.get(wave.m_19749_().m_20148_());
                previousGroups.add(previous);
                // The remaining support count is kept, falling back to the snapshot lifetime.
                remainingLifetimes.put(wave.m_20148_(), base.supportTicks.getOrDefault(wave.m_20148_(),
                        original.lifetime()));
            } else {
                int manualLifetime = ManualAttacks.originalWindow(wave);
                original = new Original<>(wave, wave.m_20182_(), wave.getClashYaw(), wave.getClashPitch(),
                        wave.getSize(), wave.getKiDamage(),
                        wave.getColor(), wave.getColorBorder(), wave.getColorOutline(),
                        manualLifetime > 0
                                ? manualLifetime
                                : Math.max(1, wave.getMaxLife() - Math.max(0, wave.getFireTick())));
            }
            retained.add(original);
        }
        NativeCooperativeGroup<KiWaveEntity> group = new NativeCooperativeWaveGroup(maximum);
        // The group position stays at the earliest wave's m_20182_ instead of averaging origins.
        group.retainedOrigin = first.m_20182_();
        // Earlier groups are emptied, not discarded, so their entities stay alive for the new
        // group.
        for (NativeCooperativeGroup<?> previous : previousGroups) {
            previous.originals.clear();
            previous.model.close();
            previous.pendingRewards.clear();
            previous.supportTicks.clear();
        }
        for (Original<KiWaveEntity> original : retained) {
            KiWaveEntity wave = original.entity();
            AttackContribution contribution = AttackIndex.contribution(wave).orElseThrow();
            group.model.join(new CooperativeAttackGroup.Member(contribution, original.main(),
                    original.border(), original.outline()));
            group.originals.put(contribution.playerId(), original);
            BY_ATTACK.put(wave.m_20148_(), group);
            group.supportTicks.put(wave.m_20148_(), remainingLifetimes.getOrDefault(wave.m_20148_(),
                    original.lifetime()));
            if (wave != first) {
                ((CooperativeHitHistory) first).betterki$hitHistory().addAll(((CooperativeHitHistory) wave).betterki$hitHistory());
                AttackCarry.merge(wave, first);
            }
        }
        group.apply();
    }

    /**
     * Only the lead on the server counts, with a finite positive observed damage and positive
     * model damage. Each eligible owner's share is originalDamage times observed over model damage
     * times their ki attack modifier; with model damage 200 and observed 100 the ratio is 0.5, so
     * an original 80 at modifier 1.5 gives 60, plus any stored bonus.
     */
    public boolean hit(AbstractKiProjectile attack, Entity target, float observed) {
        if (attack.m_9236_().m_5776_() || attack != lead().orElse(null)
                || !Float.isFinite(observed) || observed <= 0.0F || model.damage() <= 0.0) {
            return false;
        }
        target = ModernClashHooks.hittable(target);
        if (!(target instanceof LivingEntity living)) return false;
        double ratio = observed / model.damage();
        double total = 0.0;
        ArrayList<UUID> rewarded = new ArrayList<>();
        for (CooperativeAttackGroup.Member member : model.members()) {
            T memberAttack = originals.get(member.contribution().playerId()).entity();
            Entity owner = memberAttack.m_19749_();
            // Members whose owner is null, fails m_6084_, is m_213877_, is in another level, or
            // whose own entity's shouldDamage rejects the target add nothing and get no reward.
            if (owner == null || !owner.m_6084_() || owner.m_213877_()
                    || owner.m_9236_() != attack.m_9236_()
                    || !memberAttack.shouldDamage(target)) continue;
            StatsData stats = StatsProvider.get(StatsCapability.INSTANCE, owner).orElse(null);
            if (stats == null) continue;
            double contributionDamage = member.contribution().originalDamage() * ratio * stats.getKiAttackDamageModifier();
            double bonus = owner.getPersistentData().m_128459_("dmz_human_ki_bonus_dmg");
            if (bonus > 0.0 && Double.isFinite(bonus)) {
                contributionDamage += bonus;
                // The bonus is removed after one use, so it adds to a single hit only.
                owner.getPersistentData().m_128473_("dmz_human_ki_bonus_dmg");
            }
            if (Double.isFinite(contributionDamage) && contributionDamage > 0.0) {
                // The running total is capped at Float.MAX_VALUE so the float cast below cannot
                // overflow.
                total = Math.min(Float.MAX_VALUE, total + contributionDamage);
                rewarded.add(member.contribution().playerId());
            }
        }
        // All shares land as one hit attributed to the lead; rewards are only queued when m_6469_
        // reports the damage applied.
        boolean applied = living.m_6469_(MainDamageTypes.kiblast(attack.m_9236_(), attack, attack.m_19749_()), (float) total);
        if (applied) pendingRewards.put(target.m_20148_(), List.copyOf(rewarded));
        return applied;
    }

    /**
     * The target is normalised through hittable as in hit so the keys match; removal means each
     * queued reward runs once, and members who have left are skipped.
     */
    public void reward(Entity target) {
        target = ModernClashHooks.hittable(target);
        List<UUID> rewards = pendingRewards.remove(target.m_20148_());
        if (rewards == null) return;
        rewarding = true;
        try {
            for (UUID reward : rewards) {
                Original<T> original = originals.get(reward);
                if (original != null) original.entity().onSuccessfulHit(target);
            }
        } finally {
            rewarding = false;
        }
    }

    /**
     * Order matters: suppression flags first, solo push off only with more than one member, then
     * the lead is moved to groupPosition and given the combined size, scaled damage and blended
     * colours.
     */
    private void apply() {
        T lead = lead().orElse(null);
        if (lead == null) return;
        Vec3 origin = groupPosition(lead);
        for (Original<T> original : originals.values()) {
            ((CooperativeWaveState) original.entity()).betterki$suppressed(original.entity() != lead);
            if (originals.size() > 1 && original.entity() instanceof NativeManualState manual) {
                manual.betterki$soloPush(false);
            }
        }
        lead.m_146884_(origin);
        applySize(lead, (float) Math.min(Float.MAX_VALUE, combinedSize()));
        lead.setKiDamage((float) Math.min(Float.MAX_VALUE, model.damage() * powerScale));
        lead.setColors(model.color(0), model.color(1), model.color(2));
    }

    /**
     * A wave or laser lead's m_20182_ is kept before removal so the group position stays put. If
     * the leaving member was the lead and someone is promoted, its state moves across; the leaving
     * entity is then m_146870_-ed and the rest reapplied. Returns false for a player with no
     * snapshot.
     */
    public boolean leave(UUID player) {
        T lead = lead().orElse(null);
        if (lead instanceof KiWaveEntity || lead instanceof KiLaserEntity) {
            retainedOrigin = lead.m_20182_();
        }
        Original<T> original = originals.remove(player);
        if (original == null) return false;
        model.leave(player);
        BY_ATTACK.remove(original.entity().m_20148_());
        supportTicks.remove(original.entity().m_20148_());
        T promoted = lead().orElse(null);
        if (lead == original.entity() && promoted != null) {
            transferLead(lead, promoted);
            AttackCarry.transfer(lead, promoted);
        }
        if (!original.entity().m_213877_()) original.entity().m_146870_();
        apply();
        return true;
    }

    /**
     * Hands the promoted member the old lead's place, age, fire tick, max life, beam length,
     * speed, direction and hit history so the attack continues unbroken; the ball group overrides
     * this.
     */
    protected void transferLead(T source, T target) {
        retainedOrigin = source.m_20182_();
        target.m_146884_(retainedOrigin);
        target.f_19797_ = source.f_19797_;
        target.setFireTick(source.getFireTick());
        target.setMaxLife(source.getMaxLife());
        ((CooperativeWaveState) target).betterki$length(source.getClashBeamLength());
        target.setKiSpeed(source.getKiSpeed());
        ((CooperativeWaveState) target).betterki$direction(source.getClashYaw(), source.getClashPitch());
        ((CooperativeHitHistory) target).betterki$hitHistory().addAll(((CooperativeHitHistory) source).betterki$hitHistory());
    }

    /**
     * A missing or m_213877_ lead discards the whole group. Members run from a copy because leave
     * edits originals; a member whose contribution is gone leaves. Support ticks only count down
     * while not clash-locked and not in a non-zero manual phase; at zero the member leaves when
     * others remain, otherwise the last attack's max life is cut to end on the next tick.
     */
    public void validate() {
        T lead = lead().orElse(null);
        if (lead == null || lead.m_213877_()) {
            discard();
            return;
        }
        for (Map.Entry<UUID, Original<T>> entry : List.copyOf(originals.entrySet())) {
            T attack = entry.getValue().entity();
            if (AttackIndex.contribution(attack).isEmpty()) {
                leave(entry.getKey());
                continue;
            }
            if (supportTicks.containsKey(attack.m_20148_()) && !attack.isClashLocked()
                    && !(attack instanceof NativeManualState manual && manual.betterki$manualPhase() != 0)) {
                int remaining = supportTicks.compute(attack.m_20148_(),
                        (ignored, ticks) -> ticks - 1);
                if (remaining <= 0) {
                    if (originals.size() > 1) leave(entry.getKey());
                    else attack.setMaxLife(Math.min(attack.getMaxLife(), attack.f_19797_ + 1));
                }
            }
        }
    }

    /**
     * Index entries and group state are cleared before any entity is m_146870_-ed.
     */
    public void discard() {
        List<Original<T>> removed = List.copyOf(originals.values());
        for (Original<T> original : removed) BY_ATTACK.remove(original.entity().m_20148_());
        originals.clear();
        model.close();
        pendingRewards.clear();
        supportTicks.clear();
        for (Original<T> original : removed) {
            if (!original.entity().m_213877_()) original.entity().m_146870_();
        }
    }

    /**
     * Restores each living member from its snapshot and clears suppression; entities already
     * m_213877_ are still unindexed but otherwise left alone.
     */
    public void split() {
        for (Original<T> original : originals.values()) {
            BY_ATTACK.remove(original.entity().m_20148_());
            T attack = original.entity();
            if (attack.m_213877_()) continue;
            attack.m_146884_(original.origin());
            attack.setSize(original.size());
            attack.setKiDamage(original.damage());
            attack.setColors(original.main(), original.border(), original.outline());
            ((CooperativeWaveState) attack).betterki$direction(original.yaw(), original.pitch());
            ((CooperativeWaveState) attack).betterki$suppressed(false);
        }
        originals.clear();
        model.close();
    }
}
