// Stand-in for Minecraft 1.16's ModifiableAttributeInstance: an attribute's value with its modifiers.
package net.minecraft.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ModifiableAttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public ModifiableAttributeInstance(Attribute attribute) { this.attribute = attribute; }

    /** hasModifier */
    public boolean func_180374_a(AttributeModifier modifier) { return modifiers.containsKey(modifier.func_111167_a()); }
    /** applyPersistentModifier */
    public void func_233767_b_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.func_111167_a(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }
    /** removeModifier */
    public void func_188479_b(UUID id) { modifiers.remove(id); }
    /** getValue: additions only, which is all the code applies. */
    public double func_111126_e() {
        double value = attribute.func_111110_b();
        for (AttributeModifier m : modifiers.values()) if (m.func_220375_c() == AttributeModifier.Operation.ADDITION) value += m.func_111164_d();
        return value;
    }
}
