package com.quaveren.client.journeymap;

import com.quaveren.clowder.ClaimOverlayData;
import com.quaveren.clowder.Clowder;
import com.quaveren.clowder.ClowderTerritory;
import com.quaveren.data.ClowderData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/**
 * The claims the client's map overlays draw, per dimension: every plot that is not wilderness, in
 * its faction's colour, orange for safe zones and red for war zones. The claims come from the
 * territory of the game's own server, so they exist only while that server runs in this process.
 * A snapshot is kept until the territory changes; a new object means new data.
 */
public final class ClientClaimOverlayCache {

    private static final int SAFE = 0xFF8800, WAR = 0xFF0000;

    /** A group's extent in territory coordinates (inclusive), where its label goes. */
    public static final class TerritoryGroup {
        public int minChunkX = Integer.MAX_VALUE, minChunkZ = Integer.MAX_VALUE;
        public int maxChunkX = Integer.MIN_VALUE, maxChunkZ = Integer.MIN_VALUE;
    }

    public static final class Snapshot {
        public final Map<Long, ClaimOverlayData.Claim> byChunk;
        public final PreparedClaims prepared;

        Snapshot(List<ClaimOverlayData.Claim> claims, Map<Long, ClaimOverlayData.Claim> byChunk, List<TerritoryGroup> groups) {
            this.byChunk = Collections.unmodifiableMap(byChunk);
            prepared = new PreparedClaims(claims, byChunk, groups);
        }
    }

    private static final Map<Integer, Snapshot> snapshots = new HashMap<>();
    private static Object source;

    private ClientClaimOverlayCache() {}

    /** The dimension's claims, or null while no server's territory can be read. */
    public static synchronized Snapshot get(int dimension) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null) return null;
        ClowderData.getData(server.func_71218_a(0));
        if (source != ClowderTerritory.territories) {
            source = ClowderTerritory.territories;
            snapshots.clear();
        }
        Snapshot snapshot = snapshots.get(dimension);
        if (snapshot == null) snapshots.put(dimension, snapshot = build(dimension));
        return snapshot;
    }

    /** Why claims are missing, or empty while they are shown. */
    public static String notice() {
        return MinecraftServer.func_71276_C() == null ? "Claims are unavailable: the world's territory is not held by this game." : "";
    }

    private static Snapshot build(int dimension) {
        List<ClaimOverlayData.Claim> claims = new ArrayList<>();
        Map<Long, ClaimOverlayData.Claim> byChunk = new LinkedHashMap<>();
        Map<String, TerritoryGroup> groups = new LinkedHashMap<>();
        for (Map.Entry<ClowderTerritory.CoordPair, ClowderTerritory.TerritoryMeta> e : ClowderTerritory.territories.entrySet()) {
            ClowderTerritory.CoordPair at = e.getKey();
            ClowderTerritory.Ownership owner = e.getValue().owner;
            if (at.dimensionId != dimension || owner == null || owner.zone == ClowderTerritory.Zone.WILDERNESS) continue;
            Clowder faction = owner.owner;
            if (owner.zone == ClowderTerritory.Zone.FACTION && faction == null) continue;
            String group = owner.zone == ClowderTerritory.Zone.FACTION ? faction.uuid : owner.zone.name();
            String label = owner.zone == ClowderTerritory.Zone.FACTION ? faction.name
                : owner.zone == ClowderTerritory.Zone.SAFEZONE ? "Safe zone" : "War zone";
            int color = owner.zone == ClowderTerritory.Zone.FACTION ? faction.color & 0xFFFFFF
                : owner.zone == ClowderTerritory.Zone.SAFEZONE ? SAFE : WAR;
            ClaimOverlayData.Claim claim = new ClaimOverlayData.Claim(at.x, at.z, color, label, group);
            claims.add(claim);
            byChunk.put(ClaimOverlayData.chunkKey(at.x, at.z), claim);
            TerritoryGroup g = groups.get(group);
            if (g == null) groups.put(group, g = new TerritoryGroup());
            g.minChunkX = Math.min(g.minChunkX, at.x);
            g.minChunkZ = Math.min(g.minChunkZ, at.z);
            g.maxChunkX = Math.max(g.maxChunkX, at.x);
            g.maxChunkZ = Math.max(g.maxChunkZ, at.z);
        }
        return new Snapshot(claims, byChunk, new ArrayList<>(groups.values()));
    }
}
