/*
 * Serves geographic map-layer requests from players. request validates the view, throttles each
 * player and collects completion stamps from chunks on the calling thread, then hands the read of
 * the geographic view to a single background thread. That thread tags each feature with a
 * completion state and schedules the result back onto TDMServerTaskQueue. There, stale results are
 * dropped by comparing the captured session with the current one, and the rest are sent as a
 * series of EarthRoadSnapshotPacket through XFEarthWorkQueue, one packet per step. The static
 * cooldown, pending, session, executor and cache state is shared by all players; clear resets it
 * and bumps session, and selectionChanged and logout call into it.
 */
package com.quaveren.world.earth.roads;

import com.quaveren.clowder.ClaimNodeSystem;
import com.quaveren.clowder.ClaimOverlayData;
import com.quaveren.clowder.ClowderTerritory;
import com.quaveren.clowder.TerritoryCoordinateBounds;
import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.effect.EarthRoadSnapshotPacket;
import com.quaveren.tdm.TDMServerTaskQueue;
import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.XFEarthProfileLoader;
import com.quaveren.world.earth.geo.XFEarthFeatureSource;
import com.quaveren.world.earth.geo.XFEarthGeoDataset;
import com.quaveren.world.earth.geo.XFEarthGeoImporter;
import com.quaveren.world.earth.geo.XFEarthGeoMapSource;
import com.quaveren.world.earth.geo.XFEarthGeoSelection;
import com.quaveren.world.earth.geo.XFEarthRoadSource;
import com.quaveren.world.earth.map.XFEarthMapLayers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;

public final class XFEarthRoadMap {

    /**
     * Tick of each player's last accepted request, read against a 40-tick gap in request; removed
     * on logout and emptied by clear.
     */
    private static final Map<UUID, Long> cooldown = new HashMap<>();

    /**
     * Background task per player still in flight; its presence makes request answer busy. It is
     * removed when the result reaches the server queue, on logout (with cancellation), or by
     * clear.
     */
    private static final Map<UUID, Future<?>> pending = new HashMap<>();

    /**
     * Generation counter: request captures it and every later callback compares it, so
     * incrementing it in clear makes all earlier work drop its results without sending.
     */
    private static long session;

    private XFEarthRoadMap() {}

    /**
     * Builds the identity of a requested view by joining all six values with colons, e.g. (0, 0,
     * 255, 255, 4, 31) gives "0:0:255:255:4:31"; it feeds the cache key and every packet for that
     * view.
     */
    public static String viewKey(int minimumBlockX, int minimumBlockZ, int maximumBlockX, int maximumBlockZ, int lod, int mask) {
        return minimumBlockX + ":" + minimumBlockZ + ":" + maximumBlockX + ":" + maximumBlockZ + ":" + lod + ":"
                + mask;
    }

    /**
     * Digests the UTF-8 bytes of the text with XFEarthRoadState's digest and formats the result
     * with its finish, giving a repeatable identity for a string such as a save path.
     */
    private static String hash(String text) {
        MessageDigest digest = XFEarthRoadState.digest();
        digest.update(text.getBytes(StandardCharsets.UTF_8));
        return XFEarthRoadState.finish(digest);
    }

    /**
     * Runs on the caller's thread and returns after sending a single notice packet, queuing the
     * background read, or neither. Silent returns happen for a non-zero dimension, lod outside 1
     * to 65536, mask outside 0 to 0x7f, world.field_72995_K or player.field_70128_L being set, or
     * a world with no profile.
     */
    public static void request(
            EntityPlayerMP player,
            int requestIdentity,
            int dimension,
            int minimumBlockX,
            int minimumBlockZ,
            int maximumBlockX,
            int maximumBlockZ,
            int lod,
            int mask)
    {
        World world = player.field_70170_p;
        final UUID uuid = player.func_110124_au();
        // Captured before any work so the deferred callbacks can tell whether clear ran in
        // between.
        final long generation = session;
        if (dimension != 0 || world.field_73011_w.field_76574_g != dimension || world.field_72995_K
                || player.field_70128_L || lod < 1 || lod > 65536 || mask < 0 || mask > 0x7f) return;
        final XFEarthProfile profile = XFEarthProfileLoader.forWorld(world);
        if (profile == null) return;
        final String profileIdentity = XFEarthGeoDataset.profileIdentity(profile);
        final String viewKey = viewKey(minimumBlockX, minimumBlockZ, maximumBlockX, maximumBlockZ, lod, mask);
        String storedIdentity;
        // The claim store's world identity is preferred; if the store throws
        // IllegalStateException, the hash of the save directory's absolute path is used instead,
        // so packets still carry a per-world identity.
        try {
            storedIdentity = ClaimNodeSystem.store(world).worldIdentity().toString();
        } catch (IllegalStateException unavailable) {
            storedIdentity = hash(world.func_72860_G().func_75765_b().getAbsolutePath());
        }
        final String worldIdentity = storedIdentity;
        // Rejects reversed bounds, corners outside the profile's map, and views touching more than
        // 16 import regions. The count is the inclusive region span in X times that in Z, so 4 by
        // 4 passes and 4 by 5, giving 20, is refused; both spans are widened to long before
        // multiplying.
        if (maximumBlockX < minimumBlockX || maximumBlockZ < minimumBlockZ
                || !profile.containsMapPosition(minimumBlockX, minimumBlockZ)
                || !profile.containsMapPosition(maximumBlockX, maximumBlockZ)
                || ((long) XFEarthGeoImporter.region(maximumBlockX)
                        - XFEarthGeoImporter.region(minimumBlockX) + 1L)
                        * ((long) XFEarthGeoImporter.region(maximumBlockZ)
                                - XFEarthGeoImporter.region(minimumBlockZ)
                                + 1L) > 16L)
        {
            notice(
                    player,
                    requestIdentity,
                    dimension,
                    lod,
                    mask,
                    worldIdentity,
                    profileIdentity,
                    viewKey,
                    "Zoom in: geographic overview exceeds 16 regions");
            return;
        }
        long tick = world.func_82737_E();
        Long last = cooldown.get(uuid);
        // Busy if this player already has a task in flight or made an accepted request under 40
        // ticks ago: last at 1000 and now 1039 is busy, while 1040 passes.
        if (pending.containsKey(uuid) || last != null && tick - last < 40L) {
            notice(
                    player,
                    requestIdentity,
                    dimension,
                    lod,
                    mask,
                    worldIdentity,
                    profileIdentity,
                    viewKey,
                    "Map layers busy; retry shortly");
            return;
        }
        // Recorded before submission, so a request the executor then rejects still starts the
        // 40-tick wait.
        cooldown.put(uuid, tick);

        // Completion evidence is gathered here on the calling thread; the background task reads
        // only these two collections and never the chunks themselves.
        final Set<String> completedFeatures = new HashSet<>();
        final List<Stamp> completedRoads = new ArrayList<>();
        if (world instanceof WorldServer) {
            int chunkScanLimit = 4096;
            int sourceLimit = 128;
            int featureLimit = 8192;
            int scanned = 0;
            // Walks the chunks from func_152380_a(), stopping after 4096 chunks, 128 stamped
            // chunks or 8192 feature keys, whichever comes first. Chunks whose 16-block span
            // misses the view in X or Z are skipped.
            for (Object value : ((WorldServer) world).field_73059_b.func_152380_a()) {
                if (++scanned > chunkScanLimit || completedRoads.size() >= sourceLimit
                        || completedFeatures.size() >= featureLimit) break;
                Chunk chunk = (Chunk) value;
                if (chunk.field_76635_g * 16 > maximumBlockX || chunk.field_76635_g * 16 + 15 < minimumBlockX
                        || chunk.field_76647_h * 16 > maximumBlockZ || chunk.field_76647_h * 16 + 15 < minimumBlockZ)
                    continue;
                XFEarthRoadState.Stamp stamp = XFEarthRoadState.get(chunk);
                if (stamp == null) continue;
                completedRoads.add(new Stamp(chunk, stamp));
                // Each feature line contributes the text before its first '|', prefixed with the
                // stamp's featuresCompleted value and a colon. Lines with no '|', or with '|' at
                // position 0, are ignored.
                for (String line : stamp.featureInfo) {
                    int separator = line.indexOf('|');
                    if (separator <= 0 || completedFeatures.size() >= featureLimit) continue;
                    completedFeatures.add(stamp.featuresCompleted + ":" + line.substring(0, separator));
                }
            }
        }
        final File save = world.func_72860_G().func_75765_b();
        final XFEarthRoadSource.Policy roadPolicy = new XFEarthRoadSource.Policy();
        final XFEarthFeatureSource.Policy featurePolicy =
                new XFEarthFeatureSource.Policy();
        // Captures the current cache object, so a task started before clear keeps writing to the
        // old map, not the one clear installs.
        final LinkedHashMap<String, XFEarthGeoMapSource.View> sourceCache = cache;
        // Created lazily and again after each clear: one worker thread with a queue of four, so
        // one running read plus four waiting is the most it holds. Further submissions throw
        // RejectedExecutionException, and its threads are daemon threads.
        if (executor == null) {
            executor = new ThreadPoolExecutor(
                    1, 1, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4), new ThreadFactory() {

                        @Override
                        public Thread newThread(Runnable task) {
                            Thread thread = new Thread(task, "XF geographic overview");
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
        }
        try {
            Future<?> future = executor.submit(new Runnable() {

                @Override
                public void run() {
                    XFEarthGeoMapSource.View value = new XFEarthGeoMapSource.View();
                    // Geographic sources are read only when one of the low five mask bits is set;
                    // otherwise the view is empty with a notice, and only the node layer (bit 64)
                    // can add content later.
                    if ((mask & 0x1f) != 0) {
                        try {
                            XFEarthGeoDataset dataset =
                                    XFEarthGeoSelection
                                            .open(save, profile, roadPolicy).dataset;
                            // The key combines world, profile, the manifest's dataset identity,
                            // the view key and both policy keys, so a change in any one of them
                            // misses the cache.
                            String key = worldIdentity
                                    + ":"
                                    + profileIdentity
                                    + ":"
                                    + dataset.manifest.get("datasetIdentity").getAsString()
                                    + ":"
                                    + viewKey
                                    + ":"
                                    + roadPolicy.key()
                                    + ":"
                                    + featurePolicy.key();
                            value = sourceCache.get(key);
                            if (value == null) {
                                value = XFEarthGeoMapSource.read(
                                        dataset.directory,
                                        profile,
                                        roadPolicy,
                                        featurePolicy,
                                        minimumBlockX,
                                        minimumBlockZ,
                                        maximumBlockX,
                                        maximumBlockZ,
                                        lod,
                                        mask);
                                // sourceCache is ordered by access, so its first key is the least
                                // recently used entry; removing it before the insert keeps at most
                                // eight views.
                                if (sourceCache.size() >= 8)
                                    sourceCache.remove(sourceCache.keySet().iterator().next());
                                sourceCache.put(key, value);
                            }
                        } catch (IOException | RuntimeException unavailable) {
                            value = new XFEarthGeoMapSource.View();
                            value.notice = "Geographic data unavailable; /xc earth geo status: "
                                    + unavailable.getMessage()
                                    + "; not confirmed absence";
                        }
                    } else value.notice = "Geographic layers disabled";
                    final XFEarthGeoMapSource.View result = value;
                    final List<XFEarthMapLayers.Feature> resultFeatures = new ArrayList<>();
                    for (XFEarthMapLayers.Feature feature : result.features) {
                        // 1 = feature already generated, 2 = surface road crosses a stamped chunk
                        int state = completedFeatures.contains(
                                result.featureIdentity + ":" + result.generationKeys.get(feature.key)) ? 1 : 0;
                        // Only road features whose category contains " / surface" are tested, and
                        // only against chunks stamped with this view's road identity. Each chunk
                        // becomes a 16-block box, e.g. chunk (2, -1) spans x 32 to 48 and z -16 to
                        // 0, and a hit replaces state 1 with 2.
                        if (feature.layer == XFEarthMapLayers.ROADS && feature.category.contains(" / surface")) {
                            for (Stamp stamp : completedRoads) {
                                if (stamp.road.equals(result.roadIdentity)
                                        && intersects(
                                                feature,
                                                stamp.x * 16,
                                                stamp.z * 16,
                                                stamp.x * 16 + 16,
                                                stamp.z * 16 + 16)) {
                                    state = 2;
                                    break;
                                }
                            }
                        }
                        resultFeatures.add(feature.state(state));
                    }
                    TDMServerTaskQueue.schedule(new Runnable() {

                        @Override
                        public void run() {
                            // A stale generation returns before touching pending, because clear
                            // has already emptied that map.
                            if (generation != session) return;
                            pending.remove(uuid);
                            // Nothing is sent if the player's world changed, field_70128_L is set,
                            // or the connection's func_150724_d check fails.
                            if (player.field_70170_p != world || player.field_70128_L || !player.field_71135_a
                                    .field_147371_a.func_150724_d()) return;
                            XFEarthWorkQueue.submit(new XFEarthWorkQueue.Step() {

                                List<EarthRoadSnapshotPacket> packets;

                                int index;

                                @Override
                                public boolean run() {
                                    if (generation != session
                                            || player.field_70170_p != world
                                            || !player.field_71135_a.field_147371_a.func_150724_d()) return true;
                                    if (packets == null) {
                                        List<XFEarthMapLayers.Feature> all = new ArrayList<>();
                                        String nodeNotice = "";
                                        // A node failure only prefixes the notice; geographic
                                        // features are still sent.
                                        try {
                                            all.addAll(nodes(
                                                    player,
                                                    minimumBlockX,
                                                    minimumBlockZ,
                                                    maximumBlockX,
                                                    maximumBlockZ,
                                                    mask));
                                        } catch (IllegalStateException unavailable) {
                                            nodeNotice = "Node data unavailable; ";
                                        }
                                        // Node features come first, so when pack truncates,
                                        // geographic features are the ones cut.
                                        all.addAll(resultFeatures);
                                        packets = pack(
                                                requestIdentity,
                                                dimension,
                                                lod,
                                                mask,
                                                worldIdentity,
                                                profileIdentity,
                                                result.dataset,
                                                viewKey,
                                                nodeNotice + result.notice,
                                                result.attribution,
                                                all);
                                        return false;
                                    }
                                    PacketDispatcher.wrapper.sendTo(packets.get(index++), player);
                                    return index >= packets.size();
                                }
                            });
                        }
                    });
                }
            });
            // Stored only after a successful submit; a rejected task leaves no pending entry.
            pending.put(uuid, future);
        } catch (RejectedExecutionException busy) {

            notice(player, requestIdentity, dimension, lod, mask, worldIdentity, profileIdentity, viewKey,
                    "Map layers busy; retry shortly");
        }
    }

    /**
     * Builds area features for claim nodes when mask bit 64 is set, asking ClaimOverlayData for at
     * most 64 snapshots. Owned nodes outside the wilderness zone are skipped when maySeeClaim
     * denies the viewer.
     */
    private static List<XFEarthMapLayers.Feature> nodes(
            EntityPlayerMP viewer, int minimumX, int minimumZ, int maximumX, int maximumZ, int mask) {
        List<XFEarthMapLayers.Feature> result = new ArrayList<>();
        if ((mask & 64) == 0) return result;
        List<ClaimNodeSystem.Snapshot> values = ClaimOverlayData
                .nodeSnapshot(viewer.field_70170_p, minimumX + 1, minimumZ, maximumX + 1, maximumZ, 64);
        for (ClaimNodeSystem.Snapshot node : values) {
            ClowderTerritory.TerritoryMeta meta =
                    ClaimNodeSystem.metadata(node.identity.dimension, node.identity.x, node.identity.z);
            if (meta != null
                    && meta.owner != null
                    && meta.owner.zone != ClowderTerritory.Zone.WILDERNESS
                    && !ClaimOverlayData.maySeeClaim(viewer, node.identity.dimension, meta)) continue;
            TerritoryCoordinateBounds.Bounds bx = TerritoryCoordinateBounds.forCoordinate(node.identity.x);
            TerritoryCoordinateBounds.Bounds bz = TerritoryCoordinateBounds.forCoordinate(node.identity.z);
            // The territory bounds are clipped to the view, whose inclusive maximum becomes
            // exclusive by adding 1.0. A view from x 0 to 99 against bounds 64 to 128 gives 64 to
            // 100; an empty clip drops the node.
            double minX = Math.max(minimumX, bx.minInclusive), minZ = Math.max(minimumZ, bz.minInclusive);
            double maxX = Math.min(maximumX + 1.0, bx.maxExclusive), maxZ = Math.min(maximumZ + 1.0, bz.maxExclusive);
            if (minX >= maxX || minZ >= maxZ) continue;
            String owner = node.zone == ClowderTerritory.Zone.FACTION
                    ? meta.owner.owner.name + " / " + meta.cityName
                    : node.zone.name();
            // ELIGIBLE maps to state 1, INELIGIBLE to 2, and any other eligibility to 0.
            int state = node.classification.eligibility == ClaimNodeSystem.Eligibility.ELIGIBLE
                    ? 1
                    : node.classification.eligibility == ClaimNodeSystem.Eligibility.INELIGIBLE ? 2 : 0;
            result.add(new XFEarthMapLayers.Feature(
                    "node:" + node.identity.dimension + ":" + node.identity.x + "," + node.identity.z,
                    owner,
                    node.zone.name(),
                    "Terrain diagnostic",
                    "Eligibility: " + node.classification.eligibility + "; ownership is independent",
                    XFEarthMapLayers.TERRAIN,
                    XFEarthMapLayers.AREA,
                    0x888888,
                    state,
                    new double[][] {{minX, minZ, maxX, minZ, maxX, maxZ, minX, maxZ}}));
        }
        return result;
    }

    /**
     * Paths are flat x, z pairs, so the loop joins point (i-2, i-1) to (i, i+1). A single-point
     * path has no segment and never matches, and a segment counts when XFEarthRoadSource.clip
     * returns non-null.
     */
    private static boolean intersects(
            XFEarthMapLayers.Feature feature, int minimumX, int minimumZ, int maximumX, int maximumZ) {
        for (double[] path : feature.paths)
            for (int i = 2; i < path.length; i += 2)
                if (XFEarthRoadSource.clip(
                                path[i - 2],
                                path[i - 1],
                                path[i],
                                path[i + 1],
                                minimumX,
                                minimumZ,
                                maximumX,
                                maximumZ)
                        != null) return true;
        return false;
    }

    /**
     * A group closes when it holds PACKET_FEATURES features or when the next feature would push
     * its vertex total past PACKET_VERTICES. A feature always enters an empty group, even one that
     * exceeds the vertex limit alone. At most eight groups are made; a feature that would open a
     * ninth sets truncated and ends the loop.
     */
    private static List<EarthRoadSnapshotPacket> pack(
            int requestIdentity,
            int dimension,
            int lod,
            int mask,
            String worldIdentity,
            String profileIdentity,
            String datasetIdentity,
            String viewKey,
            String notice,
            String attribution,
            List<XFEarthMapLayers.Feature> all) {
        List<List<XFEarthMapLayers.Feature>> groups = new ArrayList<>();
        List<XFEarthMapLayers.Feature> current = new ArrayList<>();
        int total = 0;
        boolean truncated = false;
        for (XFEarthMapLayers.Feature feature : all) {
            if (!current.isEmpty() && (current.size() >= XFEarthMapLayers.PACKET_FEATURES || total + feature.vertices() > XFEarthMapLayers.PACKET_VERTICES)) {
                groups.add(current);
                current = new ArrayList<>();
                total = 0;
            }
            if (groups.size() >= 8) {
                truncated = true;
                break;
            }
            current.add(feature);
            total += feature.vertices();
        }
        if (!current.isEmpty() && groups.size() < 8) groups.add(current);
        // An empty feature list still yields one empty group, so the client always receives a
        // packet with an index and count.
        if (groups.isEmpty()) groups.add(current);
        String displayed = (truncated ? "Bounded overview truncated; " : "")
                + notice
                + "; terrain diagnostics max 64; generation evidence is not surveyed blocks";
        List<EarthRoadSnapshotPacket> result = new ArrayList<>();
        // Every packet in the series carries the same notice and attribution, its index i and the
        // total group count.
        for (int i = 0; i < groups.size(); i++) {
            EarthRoadSnapshotPacket packet = new EarthRoadSnapshotPacket(
                    requestIdentity,
                    dimension,
                    i,
                    groups.size(),
                    lod,
                    mask,
                    worldIdentity,
                    profileIdentity,
                    datasetIdentity,
                    viewKey,
                    displayed,
                    groups.get(i));
            packet.attribution = attribution;
            result.add(packet);
        }
        return result;
    }

    /**
     * Sends a lone packet, part 0 of 1, with no features and an empty dataset identity, so the
     * message arrives in the same form as a real snapshot.
     */
    private static void notice(
            EntityPlayerMP player,
            int requestIdentity,
            int dimension,
            int lod,
            int mask,
            String worldIdentity,
            String profileIdentity,
            String viewKey,
            String message) {
        PacketDispatcher.wrapper.sendTo(
                new EarthRoadSnapshotPacket(
                        requestIdentity,
                        dimension,
                        0,
                        1,
                        lod,
                        mask,
                        worldIdentity,
                        profileIdentity,
                        "",
                        viewKey,
                        message,
                        Collections.<XFEarthMapLayers.Feature>emptyList()),
                player);
    }

    /**
     * Holds the chunk coordinates and completed road identity from a stamp, so the background task
     * needs no reference to the Chunk.
     */
    private static final class Stamp {
        final int x;
        final int z;
        final String road;

        Stamp(Chunk chunk, XFEarthRoadState.Stamp stamp) {
            x = chunk.field_76635_g;
            z = chunk.field_76647_h;
            road = stamp.completed;
        }
    }

    /**
     * Null until the first request and again after clear, which stops it with shutdownNow,
     * interrupting a running read.
     */
    private static ThreadPoolExecutor executor;

    /**
     * Access-ordered (third constructor argument true), so iteration yields the least recently
     * used entry first; request keeps it to eight entries.
     */
    private static LinkedHashMap<String, XFEarthGeoMapSource.View> cache = new LinkedHashMap<>(8, 0.75f, true);

    /**
     * The session bump makes queued callbacks return silently; the executor is stopped, and the
     * fresh cache and emptied pending and cooldown maps make the next request start from nothing.
     */
    public static void clear() {
        session++;
        if (executor != null) executor.shutdownNow();
        executor = null;
        cache = new LinkedHashMap<>(8, 0.75f, true);
        pending.clear();
        cooldown.clear();
    }

    /**
     * Resets all state, then sends every EntityPlayerMP in the world's field_73010_i list a packet
     * with view key "selection-invalidated", all layers in the mask and no features. Nothing is
     * sent when the world has no profile.
     */
    public static void selectionChanged(World world) {
        clear();
        XFEarthProfile profile = XFEarthProfileLoader.forWorld(world);
        if (profile == null) return;
        EarthRoadSnapshotPacket packet = new EarthRoadSnapshotPacket(
                0,
                0,
                0,
                1,
                1,
                XFEarthMapLayers.ALL,
                "",
                XFEarthGeoDataset.profileIdentity(profile),
                "",
                "selection-invalidated",
                "Geographic dataset selection changed",
                Collections.<XFEarthMapLayers.Feature>emptyList());
        for (Object value : world.field_73010_i)
            if (value instanceof EntityPlayerMP) PacketDispatcher.wrapper.sendTo(packet, (EntityPlayerMP) value);
    }

    /**
     * Cancels the player's background task with interruption and forgets its cooldown, so the next
     * request is not throttled.
     */
    public static void logout(EntityPlayerMP player) {
        Future<?> future = pending.remove(player.func_110124_au());
        if (future != null) future.cancel(true);
        cooldown.remove(player.func_110124_au());
    }
}
