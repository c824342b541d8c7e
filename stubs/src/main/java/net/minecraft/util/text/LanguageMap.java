// Stand-in for Minecraft's LanguageMap: en_us texts read from every assets/<namespace>/lang/en_us.json (1.16) and en_US.lang (1.7.10) on the class path.
package net.minecraft.util.text;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class LanguageMap {
    private static Map<String, String> texts;

    private LanguageMap() {}

    public static synchronized String translate(String key) {
        if (texts == null) texts = load();
        return texts.getOrDefault(key, key);
    }

    /**
     * Keeps %d and %f placeholders as read, unlike Minecraft, which turns them into %s on loading.
     */
    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        try {
            Enumeration<URL> roots = LanguageMap.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                java.io.File dir = new java.io.File(roots.nextElement().toURI());
                java.io.File[] namespaces = dir.listFiles();
                if (namespaces == null) continue;
                for (java.io.File ns : namespaces) {
                    java.io.File legacy = new java.io.File(ns, "lang/en_US.lang");
                    if (legacy.isFile()) {
                        for (String line : java.nio.file.Files.readAllLines(legacy.toPath(), StandardCharsets.UTF_8)) {
                            int eq = line.indexOf('=');
                            if (eq > 0 && !line.startsWith("#")) map.put(line.substring(0, eq), line.substring(eq + 1));
                        }
                    }
                    java.io.File lang = new java.io.File(ns, "lang/en_us.json");
                    if (!lang.isFile()) continue;
                    try (Reader r = new InputStreamReader(new java.io.FileInputStream(lang), StandardCharsets.UTF_8)) {
                        JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : o.entrySet()) map.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (Exception unreadable) {
            // Without a table every key shows as itself.
        }
        return map;
    }
}
