/*
 * Applies a short self-stun after overcharged Ki attacks and an exhaustion penalty that cuts melee
 * and strike damage, and keeps each client informed of the stun through packets. Both penalties
 * are game-time deadlines in the player's persistent data. A stun also needs the STUN effect, so
 * stunned() is true only while both hold. Stuns from other sources get their own deadline, so the
 * teleport and projectile exemptions apply only to this mod's stun. syncStun sends the stun state
 * when it changes, on a forced resync at login, dimension change and respawn, and right after a
 * stun is fired.
 */
package de.sylaria.dmzbetterkiattacks;

import com.dragonminez.common.events.DMZEvent;
import com.dragonminez.common.init.MainEffects;
import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.ResourceSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.character.Status;

import de.sylaria.dmzbetterkiattacks.team.AttackIndex;
import de.sylaria.dmzbetterkiattacks.team.PowerMath;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class CombatPenalties {
    /**
     * Persistent-data keys holding absolute game-time deadlines; an absent key reads as 0, which
     * counts as expired.
     */
    private static final String EXHAUST_UNTIL = "dmzbetterkiattacks_exhaust_until";
    private static final String STUN_UNTIL = "dmzbetterkiattacks_stun_until";
    /**
     * Last StunState sent to each player by UUID; unstunned players have no entry, and a missing
     * entry counts as (0, false).
     */
    private static final Map<UUID, StunState> SENT_STUN = new HashMap<>();

    private CombatPenalties() {
    }

    @SubscribeEvent
    public static void fired(DMZEvent.KiAttackFireEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)
                || !TechniquePolicy.normal(event.getKiAttack())) {
            return;
        }
        // An existing STUN effect must be classified before this mod's own effect is added over
        // it. With no effect the external deadline is dropped. An effect that is not this mod's
        // active stun is recorded as external until now plus its duration, or Long.MAX_VALUE for a
        // negative, endless duration.
        MobEffectInstance priorEffect = player.m_21124_(MainEffects.STUN.get());
        if (priorEffect == null) {
            player.getPersistentData().m_128473_(EXTERNAL_STUN_UNTIL);
        } else if (!stunned(player)) {
            player.getPersistentData().m_128356_(EXTERNAL_STUN_UNTIL,
                    priorEffect.m_19557_() < 0 ? Long.MAX_VALUE
                            : player.m_284548_().m_7654_().m_129783_().m_46467_() + priorEffect.m_19557_());
        }
        // The charge multiplier is passed as a percent, so 1.5 becomes 150.0, along with the
        // over-150 and at-200 stun seconds; zero ticks means no stun at all.
        int ticks = PowerMath.stunTicks(event.getChargeMultiplier() * 100.0,
                ExpansionConfig.STUN_OVER.get(), ExpansionConfig.STUN_FULL.get());
        if (ticks == 0) {
            return;
        }
        long until = player.m_284548_().m_7654_().m_129783_().m_46467_() + ticks;
        // Keeping the later deadline means a short new stun never shortens a longer one: at now
        // 1000, 60 ticks gives 1060, but a stored 1100 stays.
        player.getPersistentData().m_128356_(STUN_UNTIL, Math.max(until,
                player.getPersistentData().m_128454_(STUN_UNTIL)));
        // Marks this insert as the mod's own so effectAdded does not record it as external; the
        // finally clears the mark even if adding the effect throws.
        APPLYING_STUN.add(player.m_20148_());
        try {
            player.m_7292_(new MobEffectInstance(MainEffects.STUN.get(), ticks, 0, false, false, true));
        } finally {
            APPLYING_STUN.remove(player.m_20148_());
        }
        event.getStatsData().getStatus().setStunEffect(true);
        NetworkHandler.sendToPlayer(new ResourceSyncS2C(player), player);
        syncStun(player, true);
    }

    /**
     * Deadline of a STUN effect from elsewhere; while it is in the future the teleport and
     * projectile exemptions stay off.
     */
    private static final String EXTERNAL_STUN_UNTIL = "dmzbetterkiattacks_external_stun_until";
    private static final Set<UUID> APPLYING_STUN = new HashSet<>();


    /**
     * Without the STUN effect no external stun can remain, so that deadline is dropped first.
     * Remaining ticks are sent clamped to 0..2400, e.g. until 1100 at now 1000 sends 100. Teleport
     * counts as allowed only during this mod's stun, with the no-teleport setting off and stats
     * present that blocksTeleport does not block.
     */
    private static void syncStun(ServerPlayer player, boolean force) {
        if (!player.m_21023_(MainEffects.STUN.get())) {
            player.getPersistentData().m_128473_(EXTERNAL_STUN_UNTIL);
        }
        long now = player.m_284548_().m_7654_().m_129783_().m_46467_();
        long until = stunned(player) ? player.getPersistentData().m_128454_(STUN_UNTIL) : 0L;
        boolean teleportAllowed = until > 0 && !ExpansionConfig.NO_TELEPORT.get()
                && StatsProvider.get(StatsCapability.INSTANCE, player)
                .map(stats -> !blocksTeleport(stats.getStatus(), player))
                .orElse(false);
        StunState state = new StunState(until, teleportAllowed);
        // until stays fixed during a stun, so unforced calls send only when the stun starts, ends
        // or teleport permission flips.
        StunState sent = SENT_STUN.getOrDefault(
                player.m_20148_(), new StunState(0L, false));
        if (force || !state.equals(sent)) {
            OutputNetwork.stun(player, (int) Math.min(2400L, Math.max(0L, until - now)),
                    teleportAllowed);
            // Dropping the entry restores the (0, false) default, so later unforced calls send
            // nothing.
            if (until == 0L) {
                SENT_STUN.remove(player.m_20148_());
            } else {
                SENT_STUN.put(player.m_20148_(), state);
            }
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Unforced, so it sends only on change, such as when the deadline passes and until drops
        // to 0.
        if (event.phase == TickEvent.Phase.END
                && event.player instanceof ServerPlayer player) {
            syncStun(player, false);
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Forced so the client gets the current stun even when it equals the last state sent.
            syncStun(player, true);
        }
    }


    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncStun(player, true);
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncStun(player, true);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        SENT_STUN.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        SENT_STUN.clear();
    }

    /**
     * The new deadline is now plus the configured seconds in ticks, 30 s giving 600, and a later
     * existing deadline is kept. Zero seconds yields now, which exhausted() already treats as
     * over.
     */
    public static void exhaust(ServerPlayer player) {
        long now = player.m_284548_().m_7654_().m_129783_().m_46467_();
        // Round up so small positive durations still last at least one tick.
        long until = now + (long) Math.ceil(ExpansionConfig.EXHAUST_SECONDS.get() * 20.0D);
        player.getPersistentData().m_128356_(EXHAUST_UNTIL,
                Math.max(until, player.getPersistentData().m_128454_(EXHAUST_UNTIL)));
    }

    public static boolean exhausted(ServerPlayer player) {
        return player.getPersistentData().m_128454_(EXHAUST_UNTIL)
                > player.m_284548_().m_7654_().m_129783_().m_46467_();
    }


    /**
     * An external stun alone, or a deadline whose effect was removed, does not count.
     */
    public static boolean stunned(ServerPlayer player) {
        return player.m_21023_(MainEffects.STUN.get())
                && player.getPersistentData().m_128454_(STUN_UNTIL)
                > player.m_284548_().m_7654_().m_129783_().m_46467_();
    }

    /**
     * True only while the owner is under this mod's stun with no active external stun, the damage
     * comes directly from a firing Ki projectile owned by that player, the player is not knocked
     * down and AttackIndex has a contribution for it; missing stats yield false.
     */
    public static boolean recoveryProjectile(DamageSource source, LivingEntity owner) {
        if (owner instanceof ServerPlayer player && stunned(player)
                && player.getPersistentData().m_128454_(EXTERNAL_STUN_UNTIL)
                <= player.m_284548_().m_7654_().m_129783_().m_46467_()
                && source.m_7640_() instanceof AbstractKiProjectile attack
                && attack.m_19749_() == player && attack.isFiring()) {
            return StatsProvider.get(StatsCapability.INSTANCE, player)
                    .map(stats -> !stats.getStatus().isKnockedDown()).orElse(false)
                    && AttackIndex.contribution(attack).isPresent();
        }
        return false;
    }

    @SubscribeEvent
    public static void effectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || event.getEffectInstance().m_19544_() != MainEffects.STUN.get()
                || APPLYING_STUN.contains(player.m_20148_())) {
            return;
        }
        int duration = event.getEffectInstance().m_19557_();
        // Negative durations count as endless; the max keeps the later of overlapping external
        // stuns.
        long until = duration < 0 ? Long.MAX_VALUE : player.m_284548_().m_7654_().m_129783_().m_46467_()
                + duration;
        player.getPersistentData().m_128356_(EXTERNAL_STUN_UNTIL, Math.max(until,
                player.getPersistentData().m_128454_(EXTERNAL_STUN_UNTIL)));
    }


    /**
     * Returns the stock stunned status unless this mod's stun is the only active one and the
     * no-teleport setting is off. Then it clears the stun-effect flag for a moment to ask whether
     * the player is stunned for another reason, and restores the flag in finally.
     */
    public static boolean blocksTeleport(Status status, ServerPlayer player) {
        boolean original = status.isStunned();
        if (!original || ExpansionConfig.NO_TELEPORT.get() || !stunned(player)
                || player.getPersistentData().m_128454_(EXTERNAL_STUN_UNTIL)
                > player.m_284548_().m_7654_().m_129783_().m_46467_()) {
            return original;
        }
        boolean effect = status.isStunEffect();
        try {
            status.setStunEffect(false);
            return status.isStunned();
        } finally {
            status.setStunEffect(effect);
        }
    }

    /**
     * Lowest priority runs after the other handlers, so the zeroing and the exhaustion cut act on
     * the final amount; a 50 percent penalty halves it, 100 removes it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(DMZEvent.DamageModifyEvent event) {
        if (!(event.getAttacker() instanceof ServerPlayer player)
                || event.getSourceType() != DMZEvent.DamageSourceType.MELEE
                && event.getSourceType() != DMZEvent.DamageSourceType.STRIKE) {
            return;
        }
        if (stunned(player)) {
            event.setAmount(0.0D);
        } else if (exhausted(player)) {
            event.setAmount(event.getAmount()
                    * (1.0D - ExpansionConfig.EXHAUST_PENALTY.get() / 100.0D));
        }
    }

    /**
     * Highest priority cancels a stunned player's attack ahead of lower-priority handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && stunned(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Record equality compares both fields when syncStun decides whether to resend.
     */
    private record StunState(long until, boolean teleportAllowed) {
    }

}
