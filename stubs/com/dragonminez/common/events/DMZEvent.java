// Stand-in for the host mod's DMZEvent: the host's bus events this mod listens to.
package com.dragonminez.common.events;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.KiAttackData;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/**
 * Both events only carry values: the fire event is fixed once built, while the damage event's
 * amount is its only mutable field, and getAmount reads back what listeners set.
 */
public class DMZEvent extends Event {
    public enum DamageSourceType { MELEE, STRIKE, KI_ATTACK }

    // Posted after a player released a Ki attack at the given charge (1.0 is 100 %).
    public static class KiAttackFireEvent extends DMZEvent {
        private final Player player;
        private final KiAttackData kiAttack;
        private final StatsData statsData;
        private final float chargeMultiplier;
        private final int cooldownTicks;

        public KiAttackFireEvent(Player player, KiAttackData kiAttack, StatsData statsData, float chargeMultiplier,
                int cooldownTicks) {
            this.player = player;
            this.kiAttack = kiAttack;
            this.statsData = statsData;
            this.chargeMultiplier = chargeMultiplier;
            this.cooldownTicks = cooldownTicks;
        }

        public Player getPlayer() {
            return player;
        }

        public KiAttackData getKiAttack() {
            return kiAttack;
        }

        public StatsData getStatsData() {
            return statsData;
        }

        public float getChargeMultiplier() {
            return chargeMultiplier;
        }

        public int getCooldownTicks() {
            return cooldownTicks;
        }
    }

    // Posted while the host computes damage dealt by an attacker; listeners may change the amount.
    public static class DamageModifyEvent extends DMZEvent {
        private final LivingEntity attacker;
        private final DamageSourceType sourceType;
        private double amount;

        public DamageModifyEvent(LivingEntity attacker, DamageSourceType sourceType, double amount) {
            this.attacker = attacker;
            this.sourceType = sourceType;
            this.amount = amount;
        }

        public LivingEntity getAttacker() {
            return attacker;
        }

        public DamageSourceType getSourceType() {
            return sourceType;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }
    }
}
