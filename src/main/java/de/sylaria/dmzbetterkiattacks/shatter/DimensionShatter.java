/*
 * Decides when a ki attack opens a dimension shatter and sends the visual to nearby players. Clash
 * sessions call clash with both sides' projectiles, and the single-hit path reacts to
 * LivingHurtEvent. Both paths end in trigger, which sends a ShatterNetwork.State to players inside
 * the radius and logs the event. Two guards stop repeats: FIRED records sessions that already
 * shattered, and the USED persistent flag marks projectiles that already took part.
 */
package de.sylaria.dmzbetterkiattacks.shatter;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.stats.StatsData;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import de.sylaria.dmzbetterkiattacks.donation.FullKiDonation;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;
import de.sylaria.dmzbetterkiattacks.omega.OmegaAttack;
import de.sylaria.dmzbetterkiattacks.team.AttackIndex;
import de.sylaria.dmzbetterkiattacks.team.ClashSession;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class DimensionShatter {
    /**
     * Weak keys let finished sessions drop out without explicit removal. stop clears the rest when
     * the server stops.
     */
    private static final Map<ClashSession, Boolean> FIRED = new WeakHashMap<>();
    private static final String USED = "BetterKiShatterTriggered";

    public static void clash(ServerLevel level, ClashSession session, Collection<AbstractKiProjectile> left, Collection<AbstractKiProjectile> right, Vec3 position) {
        // Returns early when the feature is off or this session already shattered. A session fires
        // at most once while it stays in the map.
        if (!ShatterConfig.ENABLED.get() || FIRED.containsKey(session)) return;
        boolean both = ShatterConfig.BOTH.get();
        // Both sides of the clash need at least one qualifying attack
        boolean leftReady = left.stream().anyMatch(p -> eligible(p, both));
        boolean rightReady = right.stream().anyMatch(p -> eligible(p, both));
        if (!leftReady || !rightReady) return;
        // The session is recorded and every projectile on both sides is flagged before triggering.
        // This way none of them can start another shatter through a later clash or hit.
        FIRED.put(session, true);
        left.forEach(p -> p.getPersistentData().m_128379_(USED, true));
        right.forEach(p -> p.getPersistentData().m_128379_(USED, true));
        trigger(level, position);
    }

    /**
     * Heals, donation projectiles, spent projectiles, untracked attacks and owners without stats never qualify.
     */
    private static boolean eligible(AbstractKiProjectile attack, boolean both) {
        var contribution = AttackIndex.contribution(attack).orElse(null);
        if (contribution == null || attack.isHeal() || FullKiDonation.projectile(attack) || attack.getPersistentData().m_128471_(USED)) return false;
        StatsData owner = FullKiDonation.stats(attack.m_19749_());
        if (owner == null) return false;

        // Estimated damage of the first hit
        double hitFraction = DmzGeneration.modern() ? .75 : 0;
        // Estimates the first hit from the attack's original damage. An Omega attack counts it
        // whole. Other attacks take the larger of an even split over maxHits (at least 1) and the
        // generation's fraction. Example: 100000 damage over 4 hits gives max(25000, 75000) =
        // 75000 on the modern generation, and 25000 on legacy, where the fraction is 0.
        double first;
        if (OmegaAttack.is(attack)) {
            first = contribution.originalDamage();
        } else {
            first = Math.max(contribution.originalDamage() / Math.max(1, attack.getMaxHits()), contribution.originalDamage() * hitFraction);
        }
        // The estimate is scaled by the owner's ki attack damage modifier and checked against the
        // generation's threshold. With both set, the attack also needs at least 200 percent
        // charge.
        return ShatterRules.qualifies(contribution.chargePercent(), first * owner.getKiAttackDamageModifier(),
                ShatterConfig.damageSetting().get(), both);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hit(LivingHurtEvent event) {
        // Runs at LOWEST priority so the amount and cancel state seen here are the ones left after
        // other handlers. The single-hit path is off when clashes are required and single attacks
        // are not; && binds before ||, so that pair forms one condition.
        if (!ShatterConfig.ENABLED.get() || ShatterConfig.CLASH.get() && !ShatterConfig.SINGLE.get() || event.isCanceled() || event.getAmount() <= 0) return;
        if (!(event.getSource().m_7640_() instanceof AbstractKiProjectile attack) || !(attack.m_9236_() instanceof ServerLevel level) || attack.isHeal()) return;
        var contribution = AttackIndex.contribution(attack).orElse(null);
        if (contribution == null || attack.getPersistentData().m_128471_(USED)) return;
        // Uses the actual hurt amount rather than an estimate. This path always requires 200
        // percent charge, whatever BOTH says.
        if (!ShatterRules.qualifies(contribution.chargePercent(), event.getAmount(), ShatterConfig.damageSetting().get(), true)) return;
        attack.getPersistentData().m_128379_(USED, true);
        trigger(level, event.getEntity().m_20182_());
    }

    public static void trigger(ServerLevel level, Vec3 position) {
        var state = new ShatterNetwork.State(position, ShatterConfig.DURATION.get(), ShatterConfig.RADIUS.get(), level.f_46441_.m_188505_());
        // limit holds the squared radius, e.g. 96 becomes 9216. It is compared with each player's
        // m_20238_ value for the position.
        double limit = (double) state.radius() * state.radius();
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20238_(position) < limit) ShatterNetwork.send(player, state);
        }
        LoggerFactory.getLogger("BetterKiAttacks")
                .info("DIMENSION-SHATTER dimension={} position={} duration={}",
                        level.m_46472_().m_135782_(), position, state.duration());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent e) {
        FIRED.clear();
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        var root = Commands.m_82127_("betterkiattacks");
        var branch = Commands.m_82127_("shatter").requires(source -> source.m_6761_(2));
        branch.then(Commands.m_82127_("show").executes(c -> {
            c.getSource().m_288197_(() -> Component.m_237113_("enabled=" + ShatterConfig.ENABLED.get()
                    + " minDamage=" + ShatterConfig.damageSetting().get()
                    + " requireClash=" + ShatterConfig.CLASH.get()
                    + " both200=" + ShatterConfig.BOTH.get()
                    + " allowSingle=" + ShatterConfig.SINGLE.get()), false);
            return 1;
        }));
        branch.then(Commands.m_82127_("test").executes(c -> {
            trigger(c.getSource().m_81372_(), c.getSource().m_81371_());
            return 1;
        }));

        // Each boolean setting gets its own subcommand taking true or false. Every setter saves
        // SPEC straight away so the change is written to the config file.
        var values = Map.of(
                "enabled", ShatterConfig.ENABLED,
                "requireClash", ShatterConfig.CLASH,
                "requireBothSidesAt200", ShatterConfig.BOTH,
                "allowSingleAttack", ShatterConfig.SINGLE);
        for (var entry : values.entrySet()) {
            branch.then(Commands.m_82127_(entry.getKey()).then(Commands.m_82129_("value", BoolArgumentType.bool()).executes(c -> {
                entry.getValue().set(BoolArgumentType.getBool(c, "value"));
                ShatterConfig.SPEC.save();
                return 1;
            })));
        }
        // Sets whichever threshold the current generation uses, within the same 1 to 1e12 range
        // the config allows.
        branch.then(Commands.m_82127_("minDamage").then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(1, 1_000_000_000_000D)).executes(c -> {
            ShatterConfig.damageSetting().set(DoubleArgumentType.getDouble(c, "value"));
            ShatterConfig.SPEC.save();
            return 1;
        })));
        e.getDispatcher().register(root.then(branch));
    }
}
