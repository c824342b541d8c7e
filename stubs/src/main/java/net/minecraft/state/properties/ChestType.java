// Stand-in for Minecraft's ChestType.
package net.minecraft.state.properties;

public enum ChestType { SINGLE, LEFT, RIGHT }
