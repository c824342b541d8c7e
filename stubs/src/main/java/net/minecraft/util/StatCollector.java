// Stand-in for Minecraft 1.7.10's StatCollector: texts from the language table (the key itself when it has none).
package net.minecraft.util;

import net.minecraft.util.text.LanguageMap;

public class StatCollector {
    /** translateToLocal */
    public static String func_74838_a(String key) { return LanguageMap.translate(key); }
    /** translateToLocalFormatted */
    public static String func_74837_a(String key, Object... args) {
        String text = func_74838_a(key);
        try { return String.format(text, args); } catch (java.util.IllegalFormatException e) { return "Format error: " + text; }
    }
    /** canTranslate */
    public static boolean func_94522_b(String key) { return !LanguageMap.translate(key).equals(key); }
}
