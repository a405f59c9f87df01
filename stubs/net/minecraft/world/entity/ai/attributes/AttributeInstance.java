// Stand-in for Minecraft's AttributeInstance: an entity's base value plus modifiers, giving the current value.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getId())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.getId(), modifier);
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }

    // Each modifier (all are MULTIPLY_TOTAL) scales the base by (1 + amount).
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values()) value *= 1.0 + modifier.getAmount();
        return value;
    }
}
