// Stand-in for Minecraft 1.7.10's IChatComponent: chat text.
package net.minecraft.util;

public interface IChatComponent {
    /** getUnformattedText: this text and its siblings', without colours. */
    String func_150260_c();
}
