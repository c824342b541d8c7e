// Stand-in for Forge 1.7.10's AchievementPage: a named page of achievements, listed once registered.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.stats.Achievement;

public class AchievementPage {
    private static final List<AchievementPage> PAGES = new ArrayList<>();
    private final String name;
    private final List<Achievement> achievements;

    public AchievementPage(String name, Achievement... achievements) { this.name = name; this.achievements = new ArrayList<>(Arrays.asList(achievements)); }

    public String getName() { return name; }
    public List<Achievement> getAchievements() { return achievements; }
    /**
     * Duplicate names are added; Forge's method throws on an already registered name.
     */
    public static void registerAchievementPage(AchievementPage page) { PAGES.add(page); }
    public static List<AchievementPage> pages() { return PAGES; }
}
