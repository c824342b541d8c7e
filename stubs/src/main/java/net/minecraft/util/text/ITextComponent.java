// Stand-in for Minecraft 1.16's ITextComponent: chat text.
package net.minecraft.util.text;

public interface ITextComponent extends com.mojang.brigadier.Message {
    @Override String getString();
}
