/*
 * Turns a small damage ki ball into a carrier that takes its owner's whole current Ki and hands it
 * to a friendly player it hits. select sets the technique's flag. When a blast of a flagged
 * technique joins a server level, joined marks it, gives it zero damage and, if unpaid, holds it
 * with a slow cast time. pay empties the owner's Ki into one firing blast's tag, and hit delivers
 * that amount once. Each player tick caps and decays Ki above the normal maximum, and death clears
 * overflow.
 */
package de.sylaria.dmzbetterkiattacks.donation;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.network.S2C.StatsSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.TechniqueData;

import de.sylaria.dmzbetterkiattacks.clash.NativeAttackHooks;
import de.sylaria.dmzbetterkiattacks.team.AttackIndex;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class FullKiDonation {
    /**
     * Keys in the blast's persistent data: donation marker, paid flag, stored Ki amount and
     * consumed flag.
     */
    private static final String MARKER = "BetterKiDonationProjectile";
    private static final String PAID = "BetterKiDonationPaid";
    private static final String ENERGY = "BetterKiDonationEnergy";
    private static final String USED = "BetterKiDonationConsumed";

    private FullKiDonation() {}

    /**
     * False for null or for any technique that does not implement DonationTechnique with its flag
     * set.
     */
    public static boolean is(TechniqueData technique) {
        return technique instanceof DonationTechnique mode && mode.betterki$donation();
    }
    public static boolean charging(StatsData stats) {
        // The charging technique is looked up by id among the unlocked ones, and a null result
        // counts as not donation.
        return is(stats.getTechniques().getUnlockedTechniques().get(stats.getTechniques().getChargingTechniqueId()));
    }
    public static boolean projectile(AbstractKiProjectile attack) {
        // True when joined has tagged this blast with the donation marker.
        return attack.getPersistentData().m_128471_(MARKER);
    }
    public static StatsData stats(Entity entity) {
        // Null when the entity has no stats capability, and every caller here checks for that.
        return StatsProvider.get(StatsCapability.INSTANCE, entity).orElse(null);
    }
    public static double strength(StatsData stats) {
        // Returns 1.0, meaning no bonus, when donation is off or the resources cannot or may not
        // overflow. Otherwise 3000 current over 1000 normal with a cap of 2.0 gives 2.0.
        if (!DonationConfig.ENABLED.get() || !(stats.getResources() instanceof OverflowEnergy energy)
                || !energy.betterki$overflowEligible()) return 1.0;
        return OverflowMath.strength(stats.getResources().getCurrentEnergy(), stats.getMaxEnergy(), DonationConfig.STRENGTH_CAP.get());
    }

    public static void select(ServerPlayer player, boolean enabled) {
        StatsData data = stats(player);
        // The mode cannot be switched while a technique is charging.
        if (data == null || data.getTechniques().isTechniqueCharging()) return;
        // Only small damage balls can be switched into donation mode
        if (!(data.getTechniques().getSelectedTechnique() instanceof KiAttackData technique)
                || technique.getKiType() != KiAttackData.KiType.SMALL_BALL
                || technique.getEffectiveUtility() != KiAttackData.Utility.DAMAGE) return;
        // Turning the mode off is still allowed when the feature is disabled; only turning it on
        // is refused.
        if (enabled && !DonationConfig.ENABLED.get()) return;
        if (technique instanceof DonationTechnique mode) {
            mode.betterki$donation(enabled);
            // Progression is synced so the client sees the new flag.
            NetworkHandler.sendToPlayer(new ProgressionSyncS2C(player), player);
        }
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        // Skips client levels, entities other than ki blasts, and blasts without a server player
        // owner.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof KiBlastEntity attack)
                || !(attack.m_19749_() instanceof ServerPlayer owner)) return;
        StatsData data = stats(owner);
        // The blast's technique id must name a flagged unlocked technique of the owner.
        if (data == null || !is(data.getTechniques().getUnlockedTechniques().get(attack.getTechniqueId()))) return;
        attack.getPersistentData().m_128379_(MARKER, true);
        attack.setHeal(true);
        // The blast carries no ki damage of its own; its stored Ki is given out in hit instead.
        attack.setKiDamage(0);
        // Unpaid donation blasts hold still and charge slowly until fired
        if (!attack.getPersistentData().m_128471_(PAID)) {
            attack.setFiring(false);
            attack.setCastTime(DonationConfig.CHARGE_TICKS.get());
            // A very large max life keeps a waiting blast from expiring before it is fired.
            attack.setMaxLife(99999);
            attack.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * Pays at most one blast per call: the first owned projectile that is firing, carries this
     * technique's id, is marked as donation and is still unpaid.
     */
    public static void pay(ServerPlayer owner, KiAttackData technique) {
        StatsData data = stats(owner);
        if (data == null) return;
        for (AbstractKiProjectile attack : AttackIndex.owned(owner)) {
            CompoundTag tag = attack.getPersistentData();
            if (!attack.isFiring() || !technique.getId().equals(attack.getTechniqueId())
                    || !projectile(attack) || tag.m_128471_(PAID)) continue;
            // Move the owner's entire current Ki into the projectile
            float available = data.getResources().getCurrentEnergy();
            // PAID is set before the owner is drained, so a later call skips this blast.
            tag.m_128379_(PAID, true);
            // Non-finite or negative Ki is stored as 0. For example, 850.5 Ki is stored as 850.5
            // and the owner is left at 0.
            tag.m_128350_(ENERGY, Float.isFinite(available) ? Math.max(0, available) : 0);
            data.getResources().setCurrentEnergy(0);
            attack.setKiDamage(0);
            // The owner's client is synced so it shows the emptied Ki.
            NetworkHandler.sendToPlayer(new StatsSyncS2C(owner), owner);
            return;
        }
    }

    public static void hit(KiBlastEntity attack, Entity target) {
        if (attack.m_9236_().m_5776_() || !attack.isFiring()) return;
        CompoundTag tag = attack.getPersistentData();
        // USED blocks a second delivery, and blasts that were never paid deliver nothing.
        if (tag.m_128471_(USED) || !tag.m_128471_(PAID)) return;
        // When the owner fails these checks or is in another level than the blast, the blast is
        // dropped and its Ki is not delivered.
        if (!(attack.m_19749_() instanceof ServerPlayer owner) || owner.m_9232_() || !owner.m_6084_()
                || owner.m_9236_() != attack.m_9236_()) { attack.m_146870_(); return; }
        // Hits on non-players, on the owner, or on players that NativeAttackHooks does not count
        // as friendly are ignored here, and the stored Ki stays in the tag.
        if (!(target instanceof ServerPlayer recipient) || recipient == owner || !recipient.m_6084_()
                || !NativeAttackHooks.friendly(owner, recipient)) return;
        // USED is set before delivery, so the Ki goes out once even when the recipient has no
        // stats.
        tag.m_128379_(USED, true);
        StatsData data = stats(recipient);
        // A recipient without stats gets nothing, yet the stored amount is still cleared below.
        if (data != null) ((OverflowEnergy) data.getResources()).betterki$receive(tag.m_128457_(ENERGY));
        tag.m_128350_(ENERGY, 0);
        NetworkHandler.sendToPlayer(new StatsSyncS2C(recipient), recipient);
        attack.m_146870_();
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick in the END phase, for server players only.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        StatsData data = stats(player);
        if (data == null || !(data.getResources() instanceof OverflowEnergy overflow)
                || !overflow.betterki$overflowEligible()) return;
        // While the feature is disabled, overflow is cleared every tick instead of being capped or
        // decayed.
        if (!DonationConfig.ENABLED.get()) {
            overflow.betterki$clearOverflow();
            return;
        }
        float normal = data.getMaxEnergy();
        float current = data.getResources().getCurrentEnergy();
        double cap = normal * DonationConfig.CAP.get();
        // With a normal max of 1000 and CAP 2.0 the cap is 2000, so 2300 becomes 2000. current is
        // then reread so decay works on the stored value.
        if (current > cap) { data.getResources().setCurrentEnergy((float) cap); current = data.getResources().getCurrentEnergy(); }
        // Decay rate is per second; divide by 20 ticks
        if (current > normal && DonationConfig.DECAY.get() > 0) {
            // Decay never goes below normal. With 1000 normal, 1500 current and 0.0025 decay, one
            // tick leaves 1499.875.
            data.getResources().setCurrentEnergy((float) Math.max(normal, current - normal * DonationConfig.DECAY.get() / 20.0));
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        // Every server player whose resources support overflow has it cleared on death.
        if (event.getEntity() instanceof ServerPlayer player) {
            StatsData data = stats(player);
            if (data != null && data.getResources() instanceof OverflowEnergy overflow) overflow.betterki$clearOverflow();
        }
    }
}
