// Stand-in for Minecraft 1.16's Attribute: a named value with a default.
package net.minecraft.entity.ai.attributes;

public class Attribute {
    private final String name;

    public Attribute(String name, double defaultValue) { this.name = name; }
    @Override public String toString() { return name; }
}
