// Stand-in for Minecraft 1.7.10's RegistryNamespaced: the item registry by name, read through Forge's registry.
package net.minecraft.util;

import net.minecraftforge.registries.ForgeRegistryEntry;
import net.minecraftforge.registries.IForgeRegistry;

public class RegistryNamespaced<T extends ForgeRegistryEntry<T>> {
    private final IForgeRegistry<T> registry;

    public RegistryNamespaced(IForgeRegistry<T> registry) { this.registry = registry; }

    /** getNameForObject: e.g. minecraft:diamond; null when not registered. */
    public String func_148750_c(Object entry) {
        ResourceLocation name = entry instanceof ForgeRegistryEntry ? ((ForgeRegistryEntry<?>) entry).getRegistryName() : null;
        return name == null ? null : name.toString();
    }
    /** containsKey */
    public boolean func_148741_d(String name) { return func_82594_a(name) != null; }
    /** getObject: null when the name is unknown. */
    public Object func_82594_a(String name) {
        ResourceLocation key = ResourceLocation.func_208304_a(name);
        return key == null || !registry.containsKey(key) ? null : registry.getValue(key);
    }
}
