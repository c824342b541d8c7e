// Stand-in for Minecraft 1.7.10's ChatComponentStyle: the base of the chat components.
package net.minecraft.util;

public abstract class ChatComponentStyle implements IChatComponent {
    @Override public String toString() { return func_150260_c(); }
}
