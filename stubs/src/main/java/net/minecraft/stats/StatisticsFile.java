// Stand-in for Minecraft 1.7.10's StatisticsFile: one player's statistic values, kept with the world in stats/<uuid>.json.
package net.minecraft.stats;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class StatisticsFile {
    private final Map<StatBase, Integer> values = new HashMap<>();
    private final File file;

    public StatisticsFile(File file) { this.file = file; }

    /** writeStat */
    public void func_150873_a(StatBase stat, int value) { values.put(stat, value); }
    /** readStat */
    public int func_77444_a(StatBase stat) { Integer v = values.get(stat); return v == null ? 0 : v; }
    /** hasAchievementUnlocked */
    public boolean func_77443_a(Achievement achievement) { return func_77444_a(achievement) > 0; }

    /** readStatFile: the saved values of the statistics registered now; an unknown id is skipped. */
    public void func_150882_a() {
        if (!file.isFile()) return;
        try {
            JsonObject saved = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (String id : saved.keySet()) {
                StatBase stat = StatList.func_151177_a(id);
                if (stat != null) values.put(stat, saved.get(id).getAsInt());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** saveStatFile: every value by its statistic's id. */
    public void func_150883_b() {
        JsonObject json = new JsonObject();
        for (Map.Entry<StatBase, Integer> e : values.entrySet()) json.addProperty(e.getKey().field_75975_e, e.getValue());
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
