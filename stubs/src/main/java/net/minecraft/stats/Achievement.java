// Stand-in for Minecraft 1.7.10's Achievement: a statistic that is either unlocked or not, with its place on a page.
package net.minecraft.stats;

import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.StatCollector;

public class Achievement extends StatBase {
    /** displayColumn, displayRow */
    public final int field_75993_a, field_75991_b;
    /** theItemStack, parentAchievement */
    public final ItemStack field_75990_d;
    public final Achievement field_75992_c;
    private final String description;

    public Achievement(String id, String name, int x, int y, ItemStack icon, Achievement parent) {
        super(id, new ChatComponentTranslation("achievement." + name));
        field_75993_a = x; field_75991_b = y; field_75990_d = icon; field_75992_c = parent;
        description = "achievement." + name + ".desc";
    }

    /** registerStat */
    @Override public Achievement func_75971_g() { super.func_75971_g(); return this; }
    /** getDescription */
    public String func_75989_e() { return StatCollector.func_74838_a(description); }
}
