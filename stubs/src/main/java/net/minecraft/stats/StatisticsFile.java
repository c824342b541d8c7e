// Stand-in for Minecraft 1.7.10's StatisticsFile: one player's statistic values, kept with the player while the game runs.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatisticsFile {
    private final Map<StatBase, Integer> values = new HashMap<>();

    /** writeStat */
    public void func_150873_a(StatBase stat, int value) { values.put(stat, value); }
    /** readStat */
    public int func_77444_a(StatBase stat) { Integer v = values.get(stat); return v == null ? 0 : v; }
    /** hasAchievementUnlocked */
    public boolean func_77443_a(Achievement achievement) { return func_77444_a(achievement) > 0; }
}
