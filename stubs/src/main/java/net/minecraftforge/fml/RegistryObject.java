// Stand-in for Forge 1.16's RegistryObject: a registry entry filled in when registration runs.
package net.minecraftforge.fml;

import java.util.Objects;

import net.minecraft.util.ResourceLocation;

public final class RegistryObject<T> {
    private final ResourceLocation name;
    private T value;

    public RegistryObject(ResourceLocation name) { this.name = name; }

    public T get() { return Objects.requireNonNull(value, () -> "Registry Object not present: " + name); }
    public boolean isPresent() { return value != null; }
    public ResourceLocation getId() { return name; }
    public void bind(T value) { this.value = value; }
}
