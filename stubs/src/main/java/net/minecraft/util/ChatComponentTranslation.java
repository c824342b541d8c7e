// Stand-in for Minecraft 1.7.10's ChatComponentTranslation: a language key with arguments, shown through the language table.
package net.minecraft.util;

import java.util.Arrays;

import net.minecraft.util.text.TranslationTextComponent;

public class ChatComponentTranslation extends ChatComponentStyle {
    private final String key;
    private final Object[] args;

    public ChatComponentTranslation(String key, Object... args) { this.key = key; this.args = args; }

    @Override public String func_150260_c() {
        return new TranslationTextComponent(key, Arrays.stream(args).map(a -> a instanceof IChatComponent ? ((IChatComponent) a).func_150260_c() : a).toArray()).getString();
    }
}
