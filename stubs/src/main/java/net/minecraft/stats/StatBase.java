// Stand-in for Minecraft 1.7.10's StatBase: a statistic with an id and a name.
package net.minecraft.stats;

import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;

public class StatBase {
    /** statId */
    public final String field_75975_e;
    private final IChatComponent name;

    public StatBase(String id, IChatComponent name) { field_75975_e = id; this.name = name; }

    /** registerStat */
    public StatBase func_75971_g() { StatList.register(this); return this; }
    /** getStatName */
    public IChatComponent func_150951_e() { return name; }
    static StatBase named(String id) { return new StatBase(id, new ChatComponentTranslation(id)); }
}
