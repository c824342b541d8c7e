// Stand-in for Minecraft's AttributeModifier: equal when the ids are equal.
package net.minecraft.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;

    /**
     * Ignores name, amount and operation, which the real class keeps.
     */
    public AttributeModifier(UUID id, String name, double amount, Operation operation) { this.id = id; }

    public UUID func_111167_a() { return id; }

    @Override public boolean equals(Object o) { return o instanceof AttributeModifier && ((AttributeModifier) o).id.equals(id); }
    @Override public int hashCode() { return id.hashCode(); }

    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }
}
