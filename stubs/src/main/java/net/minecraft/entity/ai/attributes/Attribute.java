// Stand-in for Minecraft 1.16's Attribute: a named value with a default.
package net.minecraft.entity.ai.attributes;

public class Attribute {
    private final String name;
    private final double defaultValue;

    public Attribute(String name, double defaultValue) { this.name = name; this.defaultValue = defaultValue; }

    public double func_111110_b() { return defaultValue; }
    @Override public String toString() { return name; }
}
