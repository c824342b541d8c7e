/*
 * Builds and caches a top-ten table for each faction metric as NBT lists of rank, name and value
 * compounds. rows() is the entry point: on a server world it rebuilds the whole cache at most once
 * every REFRESH_TICKS of the overworld clock. rebuild() filters factions through eligible(),
 * counts faction-zone claims per faction, and sorts by value descending with uuid as tiebreak. The
 * cache and refresh tick are static shared state, and clear() forces a rebuild on the next read.
 * MONEY and KILLS always get empty lists, since no values are gathered for them.
 */
package com.quaveren.leaderboard;

import com.quaveren.clowder.Clowder;
import com.quaveren.clowder.ClowderTerritory;
import com.quaveren.clowder.FactionMemberRecord;
import com.quaveren.clowder.FactionRole;
import com.quaveren.data.ClowderData;
import com.quaveren.util.ChatFormatting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;
import net.minecraftforge.common.DimensionManager;

public final class FactionLeaderboards {
    /**
     * Upper bound on rows per metric; fewer appear when fewer factions have values.
     */
    public static final int ENTRIES = 10;
    /**
     * With a rebuild at tick 850, a read at tick 1000 reuses the cache, while one at 1050
     * rebuilds.
     */
    public static final int REFRESH_TICKS = 200;

    public enum Metric {
        TERRITORY("Territory", "claim nodes", ""),
        PRESTIGE("Prestige", "prestige", ""),
        MONEY("Money", "", "Unavailable: no faction money metric"),
        KILLS("Kills", "", "Unavailable: no faction kill metric");

        public final String title;
        public final String unit;
        /**
         * Non-empty only for metrics with no data source, which rebuild() leaves without rows.
         */
        public final String unavailable;

        Metric(String title, String unit, String unavailable) {
            this.title = title;
            this.unit = unit;
            this.unavailable = unavailable;
        }

        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Matches ignoring case against the lowercase constant name, so "Prestige" gives PRESTIGE;
         * an unknown or null key gives null.
         */
        public static Metric parse(String key) {
            for (Metric metric : values()) {
                if (metric.key().equalsIgnoreCase(key)) return metric;
            }
            return null;
        }
    }

    /**
     * rebuild() puts an entry for every Metric, so cache.get in rows() finds a list once populated
     * is set.
     */
    private static final Map<Metric, NBTTagList> cache = new EnumMap<>(Metric.class);
    private static long refreshedAt;
    private static boolean populated;

    private FactionLeaderboards() {}

    public static boolean canManage(EntityPlayer player) {
        return player != null && player.func_70003_b(3, "xclowder");
    }

    public static void clear() {
        cache.clear();
        populated = false;
    }

    public static NBTTagList rows(World world, Metric metric) {
        if (world == null || world.field_72995_K) return new NBTTagList();

        // Called only for its effect; the returned data is unused.
        ClowderData.getData(world);
        // Uses the dimension 0 clock so all worlds share one refresh schedule, falling back to the
        // given world when it is not loaded.
        World overworld = DimensionManager.getWorld(0);
        long tick = (overworld != null ? overworld : world).func_82737_E();
        // Rebuild when empty, stale, or when the world clock has gone backwards.
        if (!populated || tick - refreshedAt >= REFRESH_TICKS || tick < refreshedAt) {
            rebuild();
            refreshedAt = tick;
            populated = true;
        }
        return (NBTTagList) cache.get(metric).func_74737_b();
    }

    /**
     * Needs a non-empty uuid and name plus a member with the OWNER role; a faction with no member
     * records qualifies through a non-empty leader instead.
     */
    private static boolean eligible(Clowder faction) {
        if (faction == null || faction.uuid == null || faction.uuid.isEmpty()
                || faction.name == null || faction.name.isEmpty()) {
            return false;
        }
        for (FactionMemberRecord member : faction.memberRecords.values()) {
            if (member.role == FactionRole.OWNER) return true;
        }
        return faction.memberRecords.isEmpty()
                && faction.leader != null && !faction.leader.isEmpty();
    }

    private static void rebuild() {
        // Keyed by object identity, so only the exact instances listed in Clowder.clowders collect
        // claims.
        Map<Clowder, Long> territory = new IdentityHashMap<>();
        List<Clowder> factions = new ArrayList<>();
        for (Clowder faction : Clowder.clowders) {
            if (!eligible(faction)) continue;
            factions.add(faction);
            territory.put(faction, 0L);
        }

        for (ClowderTerritory.TerritoryMeta claim : ClowderTerritory.territories.values()) {
            if (claim == null || claim.owner == null
                    || claim.owner.zone != ClowderTerritory.Zone.FACTION) {
                continue;
            }
            Clowder faction = claim.owner.owner;
            // A null count means the owning faction was filtered out, so its claims are skipped.
            Long count = territory.get(faction);
            if (count != null) territory.put(faction, Long.valueOf(count.longValue() + 1L));
        }

        for (final Metric metric : Metric.values()) {
            final Map<Clowder, Double> values = new HashMap<>();
            if (metric == Metric.TERRITORY || metric == Metric.PRESTIGE) {
                for (Clowder faction : factions) {
                    double value = metric == Metric.TERRITORY
                            ? territory.get(faction).longValue() : faction.getPrestige();
                    // NaN or infinite values are dropped so the comparator stays consistent.
                    if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                        values.put(faction, Double.valueOf(value));
                    }
                }
            }

            List<Clowder> ranked = new ArrayList<>(values.keySet());
            Collections.sort(ranked, new Comparator<Clowder>() {
                @Override
                public int compare(Clowder first, Clowder second) {
                    // Comparing second to first sorts descending; two factions with 5 claims each
                    // fall back to uuid order.
                    int value = Double.compare(values.get(second).doubleValue(),
                            values.get(first).doubleValue());
                    return value != 0 ? value : first.uuid.compareTo(second.uuid);
                }
            });

            NBTTagList rows = new NBTTagList();
            for (int i = 0; i < Math.min(ENTRIES, ranked.size()); i++) {
                Clowder faction = ranked.get(i);
                NBTTagCompound row = new NBTTagCompound();
                row.func_74768_a("rank", i + 1);
                row.func_74778_a("name", displayName(faction.name));
                // Territory is written as a whole count; prestige is read again and formatted by
                // Clowder.round.
                row.func_74778_a("value", metric == Metric.TERRITORY
                        ? Long.toString(territory.get(faction).longValue())
                        : Clowder.round(faction.getPrestige()));
                rows.func_74742_a(row);
            }
            cache.put(metric, rows);
        }
    }

    private static String displayName(String name) {
        // Removes formatting codes and control characters, then keeps at most 64 characters.
        String clean = ChatFormatting.stripFormatting(name)
                .replaceAll("[\\p{Cntrl}]", "");
        return clean.substring(0, Math.min(64, clean.length()));
    }
}
