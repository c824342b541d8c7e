// Stand-in for Minecraft 1.7.10's StatList: the statistics the code reads (blocks mined, kills, distances), and every registered one by id.
package net.minecraft.stats;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatList {
    private static final Map<String, StatBase> BY_ID = new LinkedHashMap<>();
    /** mineBlockStatArray: one per block id; the game's blocks count under one stat here. */
    public static final StatBase[] field_75934_C = { named("stat.mineBlock") };
    /** playerKillsStat */
    public static final StatBase field_75932_A = named("stat.playerKills");
    /** distanceWalked, distanceSwum, distanceFallen, distanceClimbed, distanceFlown, distanceDove, distanceByMinecart, distanceByBoat, distanceByPig (cm) */
    public static final StatBase field_75945_l = named("stat.walkOneCm"), field_75946_m = named("stat.swimOneCm"), field_75957_q = named("stat.fallOneCm"),
        field_75944_o = named("stat.climbOneCm"), field_75958_p = named("stat.flyOneCm"), field_75956_r = named("stat.diveOneCm"),
        field_75955_s = named("stat.minecartOneCm"), field_75954_t = named("stat.boatOneCm"), field_151185_q = named("stat.horseOneCm");

    private static StatBase named(String id) { return StatBase.named(id).func_75971_g(); }
    static void register(StatBase stat) { BY_ID.put(stat.field_75975_e, stat); }
    /** getOneShotStat */
    public static StatBase func_151177_a(String id) { return BY_ID.get(id); }
}
