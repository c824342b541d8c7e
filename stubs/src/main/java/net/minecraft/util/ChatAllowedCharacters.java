// Stand-in for Minecraft 1.7.10's ChatAllowedCharacters: which characters chat may hold.
package net.minecraft.util;

public class ChatAllowedCharacters {
    /** isAllowedCharacter: printable, and not the formatting sign. */
    public static boolean func_71566_a(char c) { return c != '\u00a7' && c >= ' ' && c != 127; }
}
