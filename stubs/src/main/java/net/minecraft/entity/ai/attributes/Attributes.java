// Stand-in for Minecraft 1.16's Attributes.
package net.minecraft.entity.ai.attributes;

public class Attributes {
    /** KNOCKBACK_RESISTANCE */
    public static final Attribute field_233820_c_ = new Attribute("generic.knockback_resistance", 0.0D);
}
