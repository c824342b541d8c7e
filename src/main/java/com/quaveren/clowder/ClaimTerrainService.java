/*
 * Classifies the terrain of claim nodes in the background and caches the result for each world.
 * decision() returns a cached classification while it is fresh; otherwise it queues a Record on
 * its world's State. tick() turns queued records into Jobs submitted to XFEarthWorkQueue. Each Job
 * samples one column per step, then classifies the node and writes the result to the claim store.
 * Block, explosion and chunk events invalidate affected records by bumping a per-record version or
 * the per-world epoch, so running jobs notice and discard stale work. All state is static and
 * keyed by World identity; clear() and world unload close states so their outstanding jobs stop.
 */
package com.quaveren.clowder;

import com.quaveren.config.XFConfig;
import com.quaveren.data.ClowderData;
import com.quaveren.items.ItemBlockCityCenter;
import com.quaveren.world.earth.roads.XFEarthWorkQueue;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.ChunkPosition;
import net.minecraft.world.World;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.ChunkEvent;
import net.minecraftforge.event.world.ExplosionEvent;
import net.minecraftforge.event.world.WorldEvent;

/** Owns complete-column, off-tick terrain capture for claim nodes. */
public final class ClaimTerrainService {

    /**
     * MAX_RECORDS caps cached records per world and is also the change count above which a mass
     * edit bumps the epoch; MAX_JOBS caps submitted jobs across all worlds together.
     */
    private static final int MAX_RECORDS = 4096, MAX_JOBS = 8;
    /**
     * Identity-keyed, so two distinct World objects never share a State even if they compare
     * equal.
     */
    private static final Map<World, State> worlds = new IdentityHashMap<World, State>();
    /**
     * Jobs currently submitted; each is removed when its future completes, and the set's size
     * gates scheduling in tick().
     */
    private static final Set<Job> jobs = new HashSet<Job>();
    private static final ClaimTerrainClassifier classifier = new ClaimTerrainClassifier();
    /**
     * Last key handed to decision() by the periodic refresh, passed back to nextTracked so
     * successive batches continue rather than restart.
     */
    private static ClowderTerritory.CoordPair refreshCursor;
    /**
     * Service-local counter advanced only by tick(); it times freshness, retry backoff and
     * observation stamps, and clear() resets it to zero.
     */
    private static long ticks;

    /**
     * Per-world cache: the store it was built against, the records, a FIFO of records awaiting a
     * job, an epoch bumped by mass changes, and a closed flag that stops its jobs.
     */
    private static final class State {
        final World world; final ClaimNodeSystem.Store store;
        // Records carry continuation/backoff state and are a bounded, access-ordered LRU.
        final LinkedHashMap<ClowderTerritory.CoordPair, Record> records = new LinkedHashMap<ClowderTerritory.CoordPair, Record>(64, .75F, true);
        /**
         * A record enters this queue at most once at a time, guarded by Record.queued.
         */
        final ArrayDeque<Record> waiting = new ArrayDeque<Record>();
        long epoch; boolean closed;
        State(World w) { world = w; store = ClaimNodeSystem.store(w); }
    }
    /**
     * version rises on each invalidation so a Job that captured an older value aborts; observed
     * starts at -1 meaning never sampled; nextTry is the earliest tick for rescheduling; epoch and
     * policy record the conditions the result was computed under.
     */
    private static final class Record {
        final ClowderTerritory.CoordPair key; long version, observed = -1L, nextTry, epoch; String policy = ""; String reason = "Terrain has not been sampled";
        boolean queued, running; ClaimTerrainClassifier.Result result;
        /**
         * Stores a new CoordPair built from the caller's fields rather than the caller's instance.
         */
        Record(ClowderTerritory.CoordPair k) { key = new ClowderTerritory.CoordPair(k.dimensionId, k.x, k.z); }
    }

    /**
     * rejection() says "rejected" only for INELIGIBLE; every other eligibility reads as
     * "unavailable".
     */
    public static final class Decision {
        public final ClaimNodeSystem.Eligibility eligibility; public final String reason;
        Decision(ClaimNodeSystem.Eligibility e, String r) { eligibility = e; reason = r; }
        public String rejection() { return (eligibility == ClaimNodeSystem.Eligibility.INELIGIBLE ? "Claim rejected: " : "Claim unavailable: ") + reason; }
    }
    private static State state(World w) {
        // Validates the world mapping before any state is used.
        ClaimNodeSystem.Store store = ClaimNodeSystem.store(w);
        store.worldIdentity();
        State s = worlds.get(w);
        // A State built for a different store is closed and replaced, so its jobs stop at their
        // next step and its records are dropped.
        if (s == null || s.store != store) {
            // Replacing a same-dimension world can reuse keys only after old work is invalid.
            if (s != null) s.closed = true;
            s = new State(w);
            worlds.put(w, s);
        }
        return s;
    }
    /**
     * A lookup also moves the record to the newest end of the access-ordered map. At the cap, only
     * the 32 oldest entries are checked for an idle one to evict. For example, with 4096 records
     * whose 32 oldest are all queued or running, this returns null and decision() reports the
     * queue as full.
     */
    private static Record record(State s, ClowderTerritory.CoordPair key) {
        Record r = s.records.get(key);
        if (r != null) return r;
        // Eviction must not steal active/queued background work. If no idle entry is found
        // among the oldest ones, a new key is deferred rather than growing memory without bound.
        if (s.records.size() >= MAX_RECORDS) {
            Iterator<Record> it = s.records.values().iterator(); boolean found = false; int scanned = 0;
            while (it.hasNext() && scanned++ < 32) {
                Record c = it.next();
                if (!c.running && !c.queued) { it.remove(); found = true; break; }
            }
            if (!found) return null;
        }
        r = new Record(key); s.records.put(r.key, r); return r;
    }
    /**
     * A change in the world value appended here changes the string, and fresh() and Job reject
     * results taken under a different policy.
     */
    private static String policy(World w) {
        return "xf:water-depth:1:" + w.func_72800_K();
    }
    /**
     * The ticks >= observed test rejects a stamp ahead of the counter, as after clear() resets
     * ticks. Example: observed 1000 with a max age of 600 is fresh at tick 1500 but stale at 1700.
     */
    private static boolean fresh(State s, Record r, String policy) {
        return r.result != null && r.epoch == s.epoch && r.policy.equals(policy)
                && ticks >= r.observed && ticks - r.observed <= XFConfig.claimTerrainMaxAgeTicks;
    }

    /** Returns cached classification or schedules exactly one bounded sampling pass. */
    public static Decision decision(World world, ClowderTerritory.CoordPair key) {
        // Rejects a null world, a world with field_72995_K set, or a key from a different
        // dimension than the world's.
        if (world == null || world.field_72995_K || key.dimensionId != world.field_73011_w.field_76574_g)
            return new Decision(ClaimNodeSystem.Eligibility.UNCLASSIFIED, "Owning server dimension unavailable");
        // IllegalStateException from the state or store lookups becomes an UNCLASSIFIED decision
        // carrying the exception's message.
        try {
            State s = state(world); Record r = record(s, key);
            if (r == null) return new Decision(ClaimNodeSystem.Eligibility.UNCLASSIFIED, "Bounded terrain queue is full; retry shortly");
            String policy = policy(world);
            if (fresh(s, r, policy)) return new Decision(r.result.classification.eligibility, r.result.description());
            // Queues only when the record is idle and past its backoff, and resets the store's
            // classification to unclassified so old eligibility is not kept during resampling;
            // otherwise the last reason, such as a defer message, is returned.
            if (!r.running && !r.queued && ticks >= r.nextTry) { r.queued = true; s.waiting.add(r); r.reason = "Background terrain sampling queued"; unknown(s, r.key); }
            return new Decision(ClaimNodeSystem.Eligibility.UNCLASSIFIED, r.reason);
        } catch (IllegalStateException unavailable) { return new Decision(ClaimNodeSystem.Eligibility.UNCLASSIFIED, unavailable.getMessage()); }
    }

    /** True when the node is already owned by a faction. */
    public static boolean existingClaim(ClowderTerritory.CoordPair key) {
        // True only for a faction-zone owner that has a non-null owner.
        ClowderTerritory.TerritoryMeta m = ClaimNodeSystem.metadata(key.dimensionId, key.x, key.z);
        return m != null && m.owner != null
                && m.owner.zone == ClowderTerritory.Zone.FACTION
                && m.owner.owner != null;
    }

    /** Full preflight for a live player acquiring or extending a protected territory node. */
    public static Decision grantDecision(World world, ClowderTerritory.CoordPair key) {
        // Grants always use a live surface check rather than cached samples.
        return ClaimSurfaceCheck.check(world, key);
    }

    /**
     * A null faction or an already faction-owned node passes; otherwise a live surface check must
     * return ELIGIBLE.
     */
    public static boolean allowGrant(World world, ClowderTerritory.CoordPair key, Clowder faction) {
        return faction == null || existingClaim(key)
                || grantDecision(world, key).eligibility == ClaimNodeSystem.Eligibility.ELIGIBLE;
    }

    /**
     * The location, dimension-name and city parameters are not used.
     */
    public static boolean allowGrant(World world, ClowderTerritory.CoordPair key,
                                     Clowder faction, int x, int y, int z,
                                     String dimensionName, String localCityId) {
        return allowGrant(world, key, faction);
    }
    /**
     * Writes only when the stored eligibility is not already UNCLASSIFIED, avoiding redundant
     * store updates.
     */
    private static void unknown(State s, ClowderTerritory.CoordPair key) {
        ClaimNodeSystem.Snapshot snapshot = s.store.snapshot(key);
        if (snapshot.classification.eligibility != ClaimNodeSystem.Eligibility.UNCLASSIFIED)
            s.store.apply(snapshot.identity, ClaimNodeSystem.Classification.unclassified());
    }

    /** World mutations conservatively invalidate only nodes whose surrounding corridor changed. */
    public static void invalidate(World world, int x, int z) {
        if (world == null || world.field_72995_K) return;
        State s = worlds.get(world); if (s == null) return;
        s.store.worldIdentity();
        Set<ClowderTerritory.CoordPair> affected = new HashSet<ClowderTerritory.CoordPair>();
        changedKeys(world.field_73011_w.field_76574_g, x, z, affected);
        invalidateKeys(s, affected);
    }

    /**
     * Maps the four diagonal neighbours (x±1, z±1) to protection coordinates; the set merges
     * neighbours with the same key, so one to four keys are added.
     */
    private static void changedKeys(int dimension, int x, int z, Set<ClowderTerritory.CoordPair> out) {
        for (int dx = -1; dx <= 1; dx += 2) for (int dz = -1; dz <= 1; dz += 2)
            out.add(ClaimNodeSystem.protectionCoordinate(dimension, x + dx, z + dz));
    }
    private static void invalidateKeys(State s, Set<ClowderTerritory.CoordPair> affected) {
        for (ClowderTerritory.CoordPair key : affected) {
            Record r = s.records.get(key);
            // Tracked nodes without a cached record get one so the change schedules a refresh; at
            // the cap record() may return null and the key is skipped.
            if (r == null && s.store.tracked(key)) r = record(s, key);
            if (r == null) continue;
            // Bumping version makes a running Job for this record abort on its next step; nextTry
            // 0 clears any backoff.
            r.version++; r.result = null; r.nextTry = 0L; r.reason = "Terrain changed; background refresh required"; unknown(s, key);
            if (!r.running && !r.queued) { r.queued = true; s.waiting.add(r); }
        }
    }
    // Every 20 ticks, refreshes a bounded batch of tracked nodes continuing from the last cursor.
    public static void tick() {
        // The refresh batch runs every 20 ticks, only while world 0 is loaded, and reads tracked
        // keys from that world's store; an IllegalStateException abandons this tick's batch.
        ticks++; World overworld = DimensionManager.getWorld(0);
        if (overworld != null && ticks % 20L == 0L) try {
            ClaimNodeSystem.Store durable = ClaimNodeSystem.store(overworld);
            for (ClowderTerritory.CoordPair key : durable.nextTracked(refreshCursor,
                    XFConfig.claimTerrainRefreshNodes)) {
                refreshCursor = key; World dimension = DimensionManager.getWorld(key.dimensionId);
                if (dimension != null) decision(dimension, key);
            }
        } catch (IllegalStateException ambiguous) { }
        for (State s : worlds.values()) if (!s.closed) {
            // Each open State schedules at most 8 records per tick, and scheduling stops once
            // MAX_JOBS are in flight.
            for (int scheduled = 8; scheduled-- > 0 && !s.waiting.isEmpty() && jobs.size() < MAX_JOBS;) {
                Record r = s.waiting.remove(); r.queued = false;
                // A record still in backoff goes back to the tail but uses one of the 8 slots, so
                // a queue of backed-off records cannot loop forever.
                if (ticks < r.nextTry) { r.queued = true; s.waiting.add(r); continue; }
                // If building the Job fails, the record gets a 40-tick backoff and is not
                // requeued; a later decision() call queues it again.
                Job job; try { job = new Job(s, r); }
                catch (RuntimeException failure) { r.result = null; r.nextTry = ticks + 40L; r.reason = "Terrain capture unavailable: " + failure.getClass().getSimpleName(); continue; }
                r.running = true; jobs.add(job); r.reason = "Background terrain sampling in progress";
                // The completion handler always clears running; an error on an open State also
                // sets a 40-tick backoff.
                XFEarthWorkQueue.submit(job).whenComplete((ok, err) -> { jobs.remove(job); r.running = false;
                    if (err != null && !s.closed) { r.result = null; r.nextTry = ticks + 40L; r.reason = "Background terrain queue interrupted/full"; }
                });
            }
        }
    }

    /**
     * Incremental sampler: the first run() validates bounds and allocates Terrain, each later run
     * samples one column, and the final run classifies and stores the result. run() returns false
     * while steps remain and true once done, deferred or abandoned.
     */
    private static final class Job implements XFEarthWorkQueue.Step {
        final State s; final Record r; final long version, epoch; final ClaimNodeSystem.Identity identity;
        final ClaimNodeSystem.Geometry geometry; ClaimTerrainClassifier.Terrain terrain; String policy; int column;
        final ClaimSurfaceCheck surface;
        /**
         * Captures version and epoch at creation; run() compares them to detect invalidation.
         */
        Job(State s, Record r) { this.s = s; this.r = r; version = r.version; epoch = s.epoch;
            ClaimNodeSystem.Snapshot snapshot = s.store.snapshot(r.key); identity = snapshot.identity; geometry = snapshot.geometry;
            surface = new ClaimSurfaceCheck(s.world);
        }
        @Override public boolean run() {
            // A closed State or inactive store ends the job without touching the record.
            if (s.closed || !ClowderData.isActiveClaimNodeStore(s.store)) return true;
            // Requeues so a fresh Job restarts sampling; tick() keeps the record waiting until the
            // 40-tick backoff ends.
            if (version != r.version || epoch != s.epoch) return defer("Terrain changed during sampling; retry", true);
            try {
                if (terrain == null) {
                    if (s.world.func_72800_K() < 1 || s.world.func_72800_K() > 256)
                        return defer("Unsupported loaded terrain height");
                    if (geometry.minX <= -30_000_000L || geometry.maxX >= 30_000_000L || geometry.minZ <= -30_000_000L || geometry.maxZ >= 30_000_000L)
                        return defer("Node footprint exceeds supported world coordinates");
                    policy = policy(s.world);
                    // Width and depth are the footprint's extents; columns are visited row by row,
                    // x varying fastest.
                    terrain = new ClaimTerrainClassifier.Terrain((int) (geometry.maxX - geometry.minX), (int) (geometry.maxZ - geometry.minZ), policy, ticks);
                    return false;
                }
                // After every column is filled, the policy is checked again, then the result goes
                // to both the record and the store, stamped with world time clamped to at least
                // zero.
                if (column == terrain.kind.length) {
                    if (!policy.equals(policy(s.world))) return defer("Terrain policy or supported height changed");
                    r.result = classifier.evaluate(identity, geometry, terrain); r.observed = ticks; r.epoch = s.epoch; r.policy = policy;
                    r.reason = r.result.description();
                    ClaimNodeSystem.Classification result = r.result.classification;
                    s.store.apply(identity, new ClaimNodeSystem.Classification(result.eligibility,
                            result.algorithm, result.revision, Math.max(0L, s.world.func_82737_E()), result.evidence));
                    return true;
                }
                // Example: with width 16, column 37 maps to x = minX + 5 and z = minZ + 2.
                int x = (int) geometry.minX + column % terrain.width, z = (int) geometry.minZ + column / terrain.width;
                byte kind = surface.column(x, z);
                terrain.kind[column++] = kind;
                // A column of kind 1 ends sampling early.
                if (kind == ClaimTerrainClassifier.ELIGIBLE) column = terrain.kind.length;
            } catch (RuntimeException unsupported) { return defer("Terrain/block collision query unavailable: " + unsupported.getClass().getSimpleName()); }
            return false;
        }
        private boolean defer(String why) { return defer(why, false); }
        /**
         * Clears the result, records the reason and sets a 40-tick backoff; returning true ends
         * this Job, and requeue also puts the record back on the waiting queue.
         */
        private boolean defer(String why, boolean requeue) {
            r.result = null; r.reason = why; r.nextTry = ticks + 40L;
            if (requeue && !r.queued) { r.queued = true; s.waiting.add(r); }
            return true;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST) public void place(BlockEvent.PlaceEvent e) {
        if (e.world.field_72995_K || e.isCanceled()) return;
        // Single city-centre founding placements do not invalidate terrain here.
        if (!(e instanceof BlockEvent.MultiPlaceEvent)
                && ItemBlockCityCenter.isFoundingPlacement(e.blockSnapshot)) return;
        // A single non-founding placement invalidates only the nodes around its own x and z.
        if (!(e instanceof BlockEvent.MultiPlaceEvent)) { invalidate(e.world, e.x, e.z); return; }
        State s = worlds.get(e.world); if (s == null) return; s.store.worldIdentity();
        List<BlockSnapshot> replaced = ((BlockEvent.MultiPlaceEvent) e).getReplacedBlockSnapshots();
        // Large changes bump the epoch, superseding every sample, instead of dirtying keys one by one.
        if (replaced.size() > MAX_RECORDS) { s.epoch++; return; }
        Set<ClowderTerritory.CoordPair> affected = new HashSet<ClowderTerritory.CoordPair>();
        for (BlockSnapshot snapshot : replaced) { changedKeys(e.world.field_73011_w.field_76574_g, snapshot.x, snapshot.z, affected);
            // Reaching more than 256 distinct keys also bumps the epoch, discarding the partial
            // set.
            if (affected.size() > 256) { s.epoch++; return; } }
        invalidateKeys(s, affected);
    }
    @SubscribeEvent(priority = EventPriority.LOWEST) public void broken(BlockEvent.BreakEvent e) {
        if (!e.isCanceled()) invalidate(e.world, e.x, e.z);
    }

    // Large explosions bump the epoch instead of invalidating each affected node.
    @SubscribeEvent(priority = EventPriority.LOWEST) public void explosion(ExplosionEvent.Detonate e) {
        // Uses the same thresholds as multi-placement: more than MAX_RECORDS blocks, or more than
        // 256 keys, bumps the epoch.
        if (e.world.field_72995_K) return;
        State s = worlds.get(e.world); if (s == null) return; s.store.worldIdentity();
        if (e.getAffectedBlocks().size() > MAX_RECORDS) { s.epoch++; return; }
        Set<ClowderTerritory.CoordPair> keys = new HashSet<ClowderTerritory.CoordPair>();
        for (ChunkPosition position : e.getAffectedBlocks()) { changedKeys(e.world.field_73011_w.field_76574_g,
                position.field_151329_a, position.field_151328_c, keys);
            if (keys.size() > 256) { s.epoch++; return; } }
        invalidateKeys(s, keys);
    }

    // Supersedes samples for nodes whose corridor touches the unloaded chunk.
    @SubscribeEvent public void chunkUnload(ChunkEvent.Unload e) {
        if (e.world.field_72995_K) return;
        State s = worlds.get(e.world); if (s == null) return; s.store.worldIdentity();
        // Chunk coordinates times 16 give the block origin; chunk 3 gives 48, and the corridor
        // from 47 to 64 reaches one block past each edge. Records are reset but not queued; the
        // next decision() call queues them.
        int minX = e.getChunk().field_76635_g << 4, minZ = e.getChunk().field_76647_h << 4;
        int dimension = e.world.field_73011_w.field_76574_g;
        ClowderTerritory.CoordPair first = ClaimNodeSystem.protectionCoordinate(dimension, minX - 1, minZ - 1);
        ClowderTerritory.CoordPair last = ClaimNodeSystem.protectionCoordinate(dimension, minX + 16, minZ + 16);
        for (int x = first.x; x <= last.x; x++) for (int z = first.z; z <= last.z; z++) {
            ClowderTerritory.CoordPair key = new ClowderTerritory.CoordPair(dimension, x, z);
            Record record = s.records.get(key);
            if (record != null) { record.version++; record.result = null; record.nextTry = 0L;
                record.reason = "Required terrain unloaded; stay nearby and retry"; }
            // Tracked nodes without a record are reset to unclassified as well.
            if (record != null || s.store.tracked(key)) unknown(s, key);
        }
    }
    /**
     * Removes and closes the state so its jobs stop at their next step.
     */
    @SubscribeEvent public void unload(WorldEvent.Unload e) { if (e.world.field_72995_K) return;
        State removed = worlds.remove(e.world); if (removed != null) removed.closed = true; }
    /**
     * Closes every state and resets all static fields; jobs already submitted still run their
     * completion handlers.
     */
    public static void clear() { for (State state : worlds.values()) state.closed = true;
        worlds.clear(); jobs.clear(); refreshCursor = null; ticks = 0L; }
}
