// Stand-in for Minecraft 1.16's ModifiableAttributeInstance: the modifiers on an attribute.
package net.minecraft.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ModifiableAttributeInstance {
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    /**
     * Ignores the attribute, so no value is computed as the real class does.
     */
    public ModifiableAttributeInstance(Attribute attribute) {}

    /** hasModifier */
    public boolean func_180374_a(AttributeModifier modifier) { return modifiers.containsKey(modifier.func_111167_a()); }
    /** applyPersistentModifier */
    public void func_233767_b_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.func_111167_a(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }
    /** removeModifier */
    public void func_188479_b(UUID id) { modifiers.remove(id); }
}
