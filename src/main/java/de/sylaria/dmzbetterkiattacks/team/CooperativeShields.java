/*
 * Tracks damage-utility shields fired by server players and merges friendly, nearby, aligned
 * shields into groups whose first member shows the combined size, damage, colours and HP while the
 * others are hidden. A fire event registers each new shield as a one-member Group in both ACTIVE
 * and GROUPS. At the start of each server tick, every group is accounted, upkeep energy is
 * charged, lifetimes are extended, members that no longer fit are split off, fitting groups are
 * merged up to MAX_SIDE and every group is reapplied. Group.account has to run before any
 * membership change, so that damage the lead took since the last apply is shared out over the
 * members' hp. Stop, leave, unload and shutdown paths all go through end, which also writes back
 * the technique cooldown.
 */
package de.sylaria.dmzbetterkiattacks.team;

import com.dragonminez.common.events.DMZEvent;
import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBarrierEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.TechniqueData;

import de.sylaria.dmzbetterkiattacks.ExpansionConfig;
import de.sylaria.dmzbetterkiattacks.OutputNetwork;
import de.sylaria.dmzbetterkiattacks.clash.ModernShieldMechanics;
import de.sylaria.dmzbetterkiattacks.clash.NativeAttackHooks;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Manages DragonMineZ damage shields so that friendly shields can combine into one group.
 *
 * <p>Only the lead shield of a group has visible size, model and HP; the other members are hidden.
 */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class CooperativeShields {

    private CooperativeShields() {}

    /**
     * One managed shield. main, border and outline capture the entity's own colours before any
     * group recolours it, and hp is this shield's own share of its group's HP.
     */
    private static final class Member {
        final ServerPlayer owner;
        final KiBarrierEntity entity;
        final AttackContribution contribution;
        final int main;
        final int border;
        final int outline;
        final double drain;
        /**
         * Not final: on the first managed tick it may be raised to the cooldown the game already
         * set for the technique, and end writes it back.
         */
        int cooldown;
        final int window;
        /**
         * False until the first tick has moved the game's cooldown for this technique into the
         * cooldown field.
         */
        boolean initialized;
        double hp;
        /**
         * Fractional upkeep carried between ticks. With drain 0.4 it goes 0.4, 0.8, 1.2, removes 1
         * energy and keeps 0.2, then 0.6, 1.0 and removes 1 again.
         */
        double accumulator;
        Group group;

        Member(ServerPlayer owner, KiBarrierEntity entity, AttackContribution contribution,
               double drain, int cooldown, int window) {
            this.owner = owner; this.entity = entity; this.contribution = contribution; this.drain = drain;
            this.cooldown = cooldown; this.window = window;
            this.main = entity.getColor(); this.border = entity.getColorBorder();
            this.outline = entity.getColorOutline();
            // Starts from the entity's own shield HP; Group.apply later writes the group sum onto
            // the lead entity, not back into this field.
            this.hp = state(entity).betterki$shieldHp();
        }
    }

    /**
     * Members in join order. Index 0 is the lead, whose entity carries the combined shield, and
     * appliedHp is the total last written onto the lead.
     */
    private static final class Group {
        final List<Member> members = new ArrayList<>();
        double appliedHp;

        Member lead() { return members.get(0); }

        /**
         * Scales every member's hp by the share of appliedHp the lead still has, so damage is
         * split in proportion. For example, shares 60 and 40 with appliedHp 100 and the lead now
         * at 50 give a factor of 0.5, leaving 30 and 20.
         */
        void account() {
            if (members.isEmpty()) return;
            double currentHp = state(lead().entity).betterki$shieldHp();
            // The factor is capped at 1, so HP above appliedHp is not spread; an appliedHp of zero
            // or below gives a factor of 0, and negative current HP counts as 0.
            double factor = Math.min(1.0D, appliedHp <= 0.0D ? 0.0D : Math.max(0.0D, currentHp) / appliedHp);
            for (Member member : members) member.hp *= factor;
            appliedHp = members.stream().mapToDouble(m -> m.hp).sum();
        }

        /**
         * Writes the combined shield onto the lead entity and hides every other member; an empty
         * group is removed from GROUPS instead.
         */
        void apply() {
            if (members.isEmpty()) { GROUPS.remove(this); return; }
            // The first non-lead member outside the combined radius around the lead's owner is
            // moved into its own new group. apply then recurses on the shrunken group, where the
            // smaller radius can split off further members, and returns so the old state is not
            // applied.
            if (members.size() > 1) {
                double radius = groupRadius(members);
                Member uncovered = members.stream()
                        .filter(m -> m != lead() && !covered(lead(), m, radius)).findFirst().orElse(null);
                if (uncovered != null) {
                    members.remove(uncovered);
                    apply();
                    Group split = new Group();
                    split.members.add(uncovered);
                    GROUPS.add(split);
                    split.apply();
                    return;
                }
            }
            // Combined size, damage and colours come from a CooperativeAttackGroup fed each
            // member's contribution and its original captured colours.
            CooperativeAttackGroup pure = new CooperativeAttackGroup(10);
            for (Member member : members)
                pure.join(new CooperativeAttackGroup.Member(
                        member.contribution, member.main, member.border, member.outline
                ));
            Member lead = lead();
            KiBarrierEntity entity = lead.entity;
            NativeShieldState shield = state(entity);
            // The combined size is stored without the model scale of the lead shield.
            double visualDiameter =
                    pure.size() / (1.45D * shield.betterki$shieldScale());
            entity.setSize((float) visualDiameter);
            entity.setKiDamage((float) pure.damage());
            entity.setColors(pure.color(0), pure.color(1), pure.color(2));
            // Max HP is set to the combined damage while current HP is the sum of the member
            // shares; appliedHp records that sum for the next account.
            appliedHp = members.stream().mapToDouble(m -> m.hp).sum();
            shield.betterki$shieldMaxHp((float) pure.damage());
            shield.betterki$shieldHp((float) appliedHp);
            // Refreshes each member's group link, since members may have come from merged or split
            // groups, and leaves only the lead visible.
            for (Member member : members) {
                member.group = this;
                state(member.entity).betterki$shieldHidden(member != lead);
            }
        }
    }

    /**
     * Managed shields keyed by the shield entity's UUID, in insertion order.
     */
    private static final Map<UUID, Member> ACTIVE = new LinkedHashMap<>();
    /**
     * Groups that tick accounts, merges and reapplies; apply removes a group from here once it is
     * empty.
     */
    private static final Set<Group> GROUPS = new LinkedHashSet<>();

    /**
     * Assumes every KiBarrierEntity implements NativeShieldState; otherwise the cast throws
     * ClassCastException.
     */
    private static NativeShieldState state(final KiBarrierEntity entity) {
        return (NativeShieldState) entity;
    }

    /**
     * True only for SHIELD ki attacks with DAMAGE utility while shields are supported and the
     * SHIELDS config is on.
     */
    public static boolean eligible(final TechniqueData data) {
        return DmzGeneration.shieldsSupported()
                && ExpansionConfig.SHIELDS.get()
                && data instanceof KiAttackData ki
                && ki.getKiType() == KiAttackData.KiType.SHIELD
                && ki.getEffectiveUtility() == KiAttackData.Utility.DAMAGE;
    }

    /**
     * Matches by owner identity with a linear scan of ACTIVE.
     */
    public static boolean has(final ServerPlayer player) {
        return ACTIVE.values().stream().anyMatch(member -> member.owner == player);
    }

    public static void stopAll(final ServerPlayer player) {
        // Iterates a copy because end removes entries from ACTIVE; account runs first so the
        // leaving share reflects damage taken so far.
        for (Member member : List.copyOf(ACTIVE.values()))
            if (member.owner == player) {
                member.group.account();
                end(member, false);
            }
    }

    /**
     * Maps technique id to shield UUID for this owner's entries where m_213877_ is false.
     */
    public static Map<String, UUID> active(final ServerPlayer player) {
        LinkedHashMap<String, UUID> result = new LinkedHashMap<>();
        for (Member member : ACTIVE.values())
            if (member.owner == player && !member.entity.m_213877_())
                result.put(
                        member.entity.getTechniqueId(),
                        member.entity.m_20148_()
                );
        return result;
    }

    /**
     * Runs at LOWEST priority, after handlers of higher priority on the same event. It picks up
     * the barrier entities this player fired for the released technique on this very tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void released(
            final DMZEvent.KiAttackFireEvent event
    ) {
        if (!(event.getPlayer() instanceof ServerPlayer owner)
                || !eligible(event.getKiAttack())) return;
        for (AbstractKiProjectile attack : AttackIndex.firing(
                owner.m_284548_()
        )) {
            // Skips entities from other owners, entities whose fire tick differs from f_19797_,
            // other techniques, and shields already in ACTIVE.
            if (!(attack instanceof KiBarrierEntity entity)
                    || entity.m_19749_() != owner
                    || entity.getFireTick() != entity.f_19797_
                    || !entity.getTechniqueId().equals(
                            event.getKiAttack().getId()
                    ) || ACTIVE.containsKey(entity.m_20148_())) continue;
            // A player keeps at most one managed shield.
            if (has(owner)) {
                entity.m_146870_();
                continue;
            }
            // Remaining life at fire time, at least 1; for example, a max life of 100 fired at
            // tick 20 gives 80. It is used for the upkeep calculation and stored on the member.
            int window = Math.max(1, entity.getMaxLife() - entity.getFireTick());
            StatsData stats = event.getStatsData();
            NativeShieldState state = state(entity);
            float modelScale = ModernShieldMechanics.modelScale(stats);
            // The shield is marked managed and given its model scale before the contribution is
            // built, so the size argument can use the same 1.45 times scale factor as radius().
            state.betterki$shieldManaged(true);
            state.betterki$shieldScale(modelScale);
            AttackContribution contribution = new AttackContribution(
                    owner.m_20148_(), entity.m_20148_(), entity.getTechniqueId(), "SHIELD",
                    state.betterki$shieldHp(), stats.getKiDamage(),
                    event.getChargeMultiplier() * 100.0F, event.getKiAttack().getCalculatedCost(stats),
                    entity.getSize() * 1.45D * modelScale, owner.m_9236_().m_46467_()
            );
            Member member = new Member(
                    owner, entity, contribution,
                    ModernShieldMechanics.upkeep(
                            event.getKiAttack(), stats,
                            event.getChargeMultiplier(), window),
                    Math.max(1, event.getCooldownTicks()),
                    window
            );
            ACTIVE.put(entity.m_20148_(), member);
            // Every new shield starts alone; joining other groups happens only in tick.
            Group group = new Group();
            group.members.add(member);
            GROUPS.add(group);
            group.apply();
        }
    }

    /**
     * Returns false unless the caller owns the shield, slot is between 0 and 7, stats exist, and
     * that equipped slot holds this shield's technique; on success the shield ends with expire
     * effects.
     */
    public static boolean stop(final ServerPlayer owner, final int slot, final UUID id) {
        Member member = ACTIVE.get(id);
        if (member == null || member.owner != owner) return false;
        if (slot < 0 || slot >= 8) {
            return false;
        }
        StatsData stats = StatsProvider.get(
                StatsCapability.INSTANCE, owner
        ).orElse(null);
        if (stats == null || !member.entity.getTechniqueId().equals(
                stats.getTechniques().getEquippedSlots()[slot]
        )) return false;
        member.group.account();
        end(member, true);
        return true;
    }

    private static void end(final Member member, final boolean effects) {
        // A null result makes repeated calls do nothing, so paths that end both a whole group and
        // a player's shields are harmless.
        if (ACTIVE.remove(member.entity.m_20148_()) == null) return;
        final Group group = member.group;
        // The member is removed and the group reapplied before its own flags are cleared; if it
        // was the lead, the next member becomes the lead at index 0.
        group.members.remove(member);
        group.apply();
        state(member.entity).betterki$shieldManaged(false);
        state(member.entity).betterki$shieldHidden(false);
        StatsProvider.get(
                StatsCapability.INSTANCE,
                member.owner
        ).ifPresent(data -> data.getCooldowns().setCooldown(
                "TechniqueCooldown_" + member.entity.getTechniqueId(),
                member.cooldown
        ));
        // With effects the shield is expired through betterki$shieldExpire; otherwise m_146870_ is
        // called on it, and in both cases only while m_213877_ is false.
        if (!member.entity.m_213877_()) {
            if (effects) state(member.entity).betterki$shieldExpire();
            else member.entity.m_146870_();
        }
        if (!member.owner.m_213877_()) OutputNetwork.syncManual(member.owner);
    }

    /**
     * Requires different owners in the same level who are friendly, both shields mergeable, owners
     * within MERGE_DISTANCE, equal armor penetration, and a dot product of their m_20154_ vectors
     * of at least cos(DIRECTION); for example, DIRECTION 60 gives 0.5.
     */
    private static boolean compatible(
            final Member first, final Member second
    ) {
        return first.owner != second.owner
                && first.owner.m_9236_() == second.owner.m_9236_()
                && NativeAttackHooks.friendly(first.owner, second.owner)
                && ModernShieldMechanics.mergeable(first.entity)
                && ModernShieldMechanics.mergeable(second.entity)
                && first.owner.m_20270_(second.owner) <= ExpansionConfig.MERGE_DISTANCE.get()
                && first.owner.m_20154_().m_82526_(second.owner.m_20154_())
                        >= Math.cos(Math.toRadians(ExpansionConfig.DIRECTION.get()))
                && first.entity.getArmorPenetration()
                        == second.entity.getArmorPenetration();
    }

    /** Combines the beam radii of all members as the root of the sum of their squares. */
    private static double groupRadius(final List<Member> members) {
        double radius = 0.0D;
        for (Member member : members) {
            // Math.hypot accumulates the root of the sum of squares; radii 3 and 4 give 5.
            radius = Math.hypot(radius, member.contribution.beamRadius());
        }
        return radius;
    }

    private static boolean covered(
            final Member lead, final Member member, final double radius
    ) {
        // Compares a squared distance with radius squared, so a radius of 5 allows a value up to
        // 25.
        return lead.owner.m_20191_().m_82399_().m_82557_(
                member.owner.m_20191_().m_82399_()
        ) <= radius * radius;
    }

    /**
     * True when every member of both groups lies within the union's combined radius around the
     * first group's lead, so that lead can stay the lead after a merge.
     */
    private static boolean fits(final Group first, final Group second) {
        ArrayList<Member> full = new ArrayList<>(first.members);
        full.addAll(second.members);
        double radius = groupRadius(full);
        return full.stream().allMatch(member -> covered(first.lead(), member, radius));
    }

    @SubscribeEvent public static void tick(final TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.START || ACTIVE.isEmpty()) return;
        // Accounting first turns damage since the last tick into member shares before anything
        // below ends, splits or merges members.
        for (Group group : List.copyOf(GROUPS)) group.account();
        for (Member member : List.copyOf(ACTIVE.values())) {
            KiBarrierEntity entity = member.entity;
            StatsData stats = StatsProvider.get(
                    StatsCapability.INSTANCE,
                    member.owner
            ).orElse(null);
            // Ends the shield with effects when the owner has no stats, is not m_6084_, has left,
            // or is in another level, or when the shield itself was removed, its share is used up,
            // energy is gone, or shields are disabled.
            if (stats == null || !member.owner.m_6084_()
                    || member.owner.m_213877_()
                    || member.owner.m_9236_() != entity.m_9236_()
                    || entity.m_213877_() || member.hp <= 0.0D
                    || stats.getResources().getCurrentEnergy() <= 0.0F
                    || !ExpansionConfig.SHIELDS.get()) {
                end(member, true);
                continue;
            }
            // Runs once per member: the game's cooldown for the technique is kept in
            // member.cooldown, taking the larger value, and removed from stats until end writes it
            // back.
            if (!member.initialized) {
                int cooldown = stats.getCooldowns().getCooldown("TechniqueCooldown_" + entity.getTechniqueId());
                if (cooldown > 0) member.cooldown = Math.max(member.cooldown, cooldown);
                stats.getCooldowns().removeCooldown("TechniqueCooldown_" + entity.getTechniqueId());
                member.initialized = true;
                OutputNetwork.syncManual(member.owner);
            }
            // Upkeep is skipped when the owner's m_7500_ is true; energy is removed only in whole
            // units, with the remainder kept in the accumulator.
            if (!member.owner.m_7500_()) {
                member.accumulator += member.drain;
                int whole = (int) Math.min(Integer.MAX_VALUE, member.accumulator);
                if (whole > 0) {
                    stats.getResources().removeEnergy(whole);
                    member.accumulator -= whole;
                }
                if (stats.getResources().getCurrentEnergy() <= 0.0F) {
                    end(member, true);
                    continue;
                }
            }
            // Max life is kept 40 ticks past f_19797_ every tick, so the entity outlives its
            // managed period as long as it keeps ticking.
            entity.setMaxLife(entity.f_19797_ + 40);
            // A non-lead member is split into its own group when cooperative shields are off, when
            // it is no longer compatible with the lead, or when it lies outside the current
            // combined radius.
            if (member.group.members.size() > 1 && member != member.group.lead()
                    && (!ExpansionConfig.COOP_SHIELDS.get()
                    || !compatible(member.group.lead(), member)
                    || !covered(member.group.lead(), member, groupRadius(member.group.members)))) {
                Group old = member.group;
                old.members.remove(member);
                old.apply();
                Group separated = new Group();
                separated.members.add(member);
                GROUPS.add(separated);
                separated.apply();
            }
        }

        if (ExpansionConfig.COOP_SHIELDS.get()) {
            // Tries every ordered pair of live groups. The GROUPS.contains checks skip groups
            // already absorbed in this pass, and merges are capped by MAX_SIDE, fit and pairwise
            // compatibility of all members.
            for (Group group : List.copyOf(GROUPS)) {
                if (!GROUPS.contains(group)) continue;
                for (Group other : List.copyOf(GROUPS)) {
                    if (group == other || !GROUPS.contains(other)
                            || group.members.size() + other.members.size()
                                    > ExpansionConfig.MAX_SIDE.get()
                            || !fits(group, other)
                            || !group.members.stream().allMatch(
                                    first -> other.members.stream().allMatch(
                                            second -> compatible(first, second)
                                    ))) continue;
                    // The other group's members are appended, so this group's lead stays the lead.
                    group.members.addAll(other.members);
                    other.members.clear();
                    GROUPS.remove(other);
                    group.apply();
                }
            }
        }
        // A final apply on every group writes the new sizes and HP and can still split off
        // uncovered members.
        for (Group group : List.copyOf(GROUPS)) group.apply();
    }

    public static double radius(final KiBarrierEntity entity) {
        // Current size times 1.45 times the stored model scale; for example, a size of 2 and a
        // scale of 1.5 give 4.35.
        return state(entity).betterki$shieldCurrentSize()
                * 1.45D * state(entity).betterki$shieldScale();
    }

    public static boolean contains(final KiBarrierEntity entity, final Entity target) {
        // Requires the same level and compares a squared centre distance with the squared radius.
        return entity.m_9236_() == target.m_9236_()
                && entity.m_20191_().m_82399_().m_82557_(target.m_20191_().m_82399_())
                <= Math.pow(radius(entity), 2.0D);
    }

    public static boolean friendly(final KiBarrierEntity entity, final Entity target) {
        // The owner itself always counts; otherwise both must be server players that
        // NativeAttackHooks treats as friendly.
        return entity.m_19749_() == target
                || entity.m_19749_() instanceof ServerPlayer first
                && target instanceof ServerPlayer second
                && NativeAttackHooks.friendly(first, second);
    }

    public static boolean protects(final KiBarrierEntity entity, final Entity target) {
        // Hidden group members never protect, so only the lead or a lone shield shields friendly
        // targets inside it.
        return !state(entity).betterki$shieldHidden()
                && friendly(entity, target)
                && contains(entity, target);
    }

    public static List<Entity> contacts(
            final KiBarrierEntity entity,
            final List<Entity> candidates
    ) {
        // Keeps hostile targets inside the shield, and drops projectiles whose owner is friendly
        // to the shield.
        return candidates.stream().filter(target ->
                contains(entity, target)
                        && !friendly(entity, target)
                        && (!(target instanceof Projectile projectile)
                        || !friendly(entity, projectile.m_19749_()))
        ).toList();
    }

    @SubscribeEvent public static void left(final EntityLeaveLevelEvent event) {
        // The leaving entity may be a shield or an owner. A lead shield ends its whole group
        // because the visible shield is gone, while any other member ends alone.
        Member direct = ACTIVE.get(event.getEntity().m_20148_());
        if (direct != null) {
            direct.group.account();
            if (direct == direct.group.lead())
                for (Member member : List.copyOf(direct.group.members)) end(member, false);
            else end(direct, false);
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A leaving player then ends every shield they own; entries already ended above are
        // skipped by end.
        for (Member member : List.copyOf(ACTIVE.values()))
            if (member.owner == player) {
                member.group.account();
                end(member, false);
            }
    }

    @SubscribeEvent public static void unload(final LevelEvent.Unload event) {
        // Members whose shield is in the unloaded level end without effects and without a prior
        // account.
        for (Member member : List.copyOf(ACTIVE.values()))
            if (member.entity.m_9236_() == event.getLevel()) end(member, false);
    }

    @SubscribeEvent public static void stopped(final ServerStoppedEvent event) {
        // Drops any state left after stopping so nothing carries over to the next server start.
        ACTIVE.clear();
        GROUPS.clear();
    }

    @SubscribeEvent public static void stopping(final ServerStoppingEvent event) {
        for (Member member : List.copyOf(ACTIVE.values())) end(member, false);
    }
}
