// Stand-in for Minecraft's AttributeModifier: an id and amount applied to an attribute (the mod only scales totals).
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;
    private final double amount;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.amount = amount;
    }

    public UUID getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public enum Operation {
        MULTIPLY_TOTAL
    }
}
