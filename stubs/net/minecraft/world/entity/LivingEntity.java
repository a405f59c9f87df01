// Stand-in for Minecraft's LivingEntity: health, hurt, stored attributes and effects, only the members this mod calls.
package net.minecraft.world.entity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobEffectEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float maxHealth = 20.0F;
    private float health = maxHealth;
    private float lastHurtAmount;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        attributes.put(Attributes.f_22279_, new AttributeInstance());
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(maxHealth, health));
    }

    public float m_21233_() {
        return maxHealth;
    }

    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
        if (health > maxHealth) health = maxHealth;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    // Stores the hit and lowers health by the amount; dead or removed entities take no hits.
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Minecraft, there is no armour, no invulnerability time and no Forge hurt event,
        // so the full amount comes off health at once.
        if (!m_6084_()) return false;
        lastHurtAmount = amount;
        m_21153_(health - amount);
        return true;
    }

    public float lastHurtAmount() {
        return lastHurtAmount;
    }

    // Posts Forge's MobEffectEvent.Added, then stores the effect.
    public boolean m_7292_(MobEffectInstance effect) {
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, effect));
        // A second effect of the same kind replaces the first outright, where Minecraft merges the
        // two.
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    // Also counts down the stored effects and drops the ones that ran out.
    @Override
    public void m_6075_() {
        super.m_6075_();
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tick()) it.remove();
        }
    }
}
