// Stand-in for Minecraft 1.16's TranslationTextComponent: a language key with arguments, shown through the client's language table.
package net.minecraft.util.text;

import java.util.Arrays;

public class TranslationTextComponent implements ITextComponent {
    private final String key;
    private final Object[] args;

    public TranslationTextComponent(String key, Object... args) { this.key = key; this.args = args; }

    @Override public String getString() {
        String format = LanguageMap.translate(key);
        Object[] shown = Arrays.stream(args).map(a -> a instanceof ITextComponent ? ((ITextComponent) a).getString() : a).toArray();
        try { return String.format(format, shown); } catch (RuntimeException badFormat) { return format; }
    }
    @Override public String toString() { return getString(); }
}
