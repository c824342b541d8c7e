/*
 * Lets an operator apply road or geographic-feature block changes to chunks that already exist, in
 * two phases. In the first phase a background worker queues Capture steps that copy each loaded
 * chunk on the server thread. It then plans edits against those frozen Snapshots and keeps them as
 * Reviewed items. In the second phase the inspect, backup and apply commands must use the same
 * token. A validation worker checks that the dataset identity has not changed, then queues an
 * Apply step that re-hashes each chunk and places one edit per call. Jobs are shared through the
 * static `active` field, and state moves through PREPARING, REVIEWED, VALIDATING, APPLYING and
 * COMPLETE, or ends in FAILED or CANCELLED.
 */
package com.quaveren.world.earth.roads;

import com.google.gson.Gson;
import com.quaveren.clowder.ClaimTerrainService;
import com.quaveren.clowder.ClowderTerritory;
import com.quaveren.config.XFConfig;
import com.quaveren.main.MainRegistry;
import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.XFEarthProfileLoader;
import com.quaveren.world.earth.geo.XFEarthFeatureSource;
import com.quaveren.world.earth.geo.XFEarthGeoDataset;
import com.quaveren.world.earth.geo.XFEarthGeoSelection;
import com.quaveren.world.earth.geo.XFEarthRoadSource;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

/**
 * Instances are single jobs; run() is the body of the preview worker thread, and command() drives
 * every later phase.
 */
public final class XFEarthRoadImport implements Runnable {
    /**
     * Holds the one current job, which every subcommand and cancelAll() reads. Only a successful
     * preview replaces it.
     */
    private static XFEarthRoadImport active;

    /**
     * Pairs a frozen chunk copy with the plan built from it. Apply uses the snapshot's coordinates
     * and fingerprint to confirm the live chunk is unchanged before placing the plan's edits.
     */
    private static final class Reviewed {
        final Snapshot snapshot;
        final XFEarthRoadPlanner.Plan plan;

        Reviewed(Snapshot snapshot, XFEarthRoadPlanner.Plan plan) {
            this.snapshot = snapshot;
            this.plan = plan;
        }
    }

    /**
     * A frozen copy of one chunk's block arrays plus surface samples around it. It serves as the
     * planners' Terrain, so planning runs on the worker thread without reading the live world.
     */
    private static final class Snapshot implements XFEarthRoadPlanner.Terrain {
        final int cx;
        final int cz;
        /**
         * Copied from the stamp. run() skips the chunk unless this equals the fingerprint computed
         * by Capture.
         */
        final String baseline;
        final XFEarthRoadState.Stamp stamp;
        /**
         * Per-section clones of the low id bytes, high id nibbles and metadata nibbles. A null
         * entry means the section or array was absent and reads as 0.
         */
        final byte[][] low = new byte[16][];
        final byte[][] high = new byte[16][];
        final byte[][] meta = new byte[16][];
        // Surface samples cover the chunk plus a 4-block border on each side.
        final int[] heights = new int[24 * 24];
        final boolean[] wet = new boolean[24 * 24];
        /**
         * Indexed z*16+x in chunk-local columns; an entry is true where ClowderTerritory returned
         * metadata for that column during capture.
         */
        final boolean[] protectedColumns = new boolean[256];
        /**
         * Set only on Capture's final call, so a snapshot with no fingerprint fails the baseline
         * comparison in run().
         */
        String fingerprint;

        Snapshot(Chunk chunk, XFEarthRoadState.Stamp stamp) {
            this.cx = chunk.field_76635_g;
            this.cz = chunk.field_76647_h;
            this.stamp = stamp.copy();
            baseline = stamp.baseline;
            // -1 marks columns that were never sampled because their chunk was unloaded or outside
            // the profile's map.
            Arrays.fill(heights, -1);
        }

        /**
         * Maps world coordinates into the 24x24 window. For cx=2, x=28 gives lx=0 and x=51 gives
         * 23, while x=52 gives 24 and returns -1, so the window spans world x 28..51.
         */
        int at(int x, int z) {
            int lx = x - cx * 16 + 4, lz = z - cz * 16 + 4;
            return lx < 0 || lx >= 24 || lz < 0 || lz >= 24 ? -1 : lz * 24 + lx;
        }

        @Override
        public int height(int x, int z) {
            int i = at(x, z);
            return i < 0 ? -1 : heights[i];
        }

        @Override
        public boolean wet(int x, int z) {
            int i = at(x, z);
            return i < 0 || wet[i];
        }

        @Override
        public boolean protectedColumn(int x, int z) {
            // Only the low 4 bits of each coordinate are used, so a position in another chunk
            // reads this chunk's column at the same local offset.
            return protectedColumns[(z & 15) * 16 + (x & 15)];
        }

        private int offset(int x, int y, int z) {
            // Uses the y, z, x order of a 4096-entry section array. For x=3, y=17, z=5 this gives
            // 1*256+5*16+3=339.
            return (y & 15) * 256 + (z & 15) * 16 + (x & 15);
        }

        private int nibble(byte[] a, int i) {
            // Two entries share each byte: even indices use the low nibble and odd indices the
            // high one. Index 339 reads the high nibble of byte 169.
            return a == null ? 0 : (a[i >> 1] >> ((i & 1) * 4)) & 15;
        }

        @Override
        public Block block(int x, int y, int z) {
            // Heights outside 0..255 read as air instead of indexing past the 16 sections.
            if (y < 0 || y > 255) {
                return Blocks.field_150350_a;
            }
            int s = y >> 4, i = offset(x, y, z);
            // Combines the low byte with the high nibble shifted by 8 into a 12-bit block id, then
            // looks up the block for that id.
            return Block.func_149729_e(
                    (low[s] == null ? 0 : low[s][i] & 255) | (nibble(high[s], i) << 8));
        }

        @Override
        public int metadata(int x, int y, int z) {
            return y < 0 || y > 255 ? 0 : nibble(meta[y >> 4], offset(x, y, z));
        }
    }

    /**
     * args[0] picks roads or features mode and args[1] picks the subcommand. The argument count
     * must match exactly, or control falls through to the usage error.
     */
    public static void command(ICommandSender sender, String[] args) throws CommandException {
        if (!sender.func_70003_b(4, "xc")) {
            throw new CommandException("Road administration requires permission level 4");
        }
        if (!(sender instanceof EntityPlayerMP)) {
            throw new CommandException("Road previews and backup acknowledgement require an in-world administrator");
        }
        EntityPlayerMP player = (EntityPlayerMP) sender;
        // While any job exists, every subcommand except preview and status must use the job's own
        // mode word. For example, "roads inspect" is refused while a features job is active.
        if (active != null && args.length > 1 && !"preview".equalsIgnoreCase(args[1])
                && !"status".equalsIgnoreCase(args[1]) && active.featuresOnly != "features".equalsIgnoreCase(args[0])) {
            throw new CommandException(
                    "Use the current job's /xc earth " + active.mode() + " command tree");
        }
        try {
            if (args.length == 2 && "status".equalsIgnoreCase(args[1])) {
                message(sender, active == null ? "Road import idle" : active.status());
                return;
            }
            // Shows one page of up to 12 planned edits starting at the optional offset.
            if ((args.length == 3 || args.length == 4) && "inspect".equalsIgnoreCase(args[1])) {
                XFEarthRoadImport job = owned(player);
                job.reviewed(args[2]);
                message(sender, job.status());
                // A non-numeric offset throws NumberFormatException, an IllegalArgumentException,
                // which the catch below turns into a CommandException.
                int offset = args.length == 4 ? Integer.parseInt(args[3]) : 0;
                // An offset equal to edits is allowed and prints an empty page followed only by
                // the range line.
                if (offset < 0 || offset > job.edits) {
                    throw new IOException("Invalid preview block offset");
                }
                // Per-chunk findings are printed only with the first page, so paging does not
                // repeat them.
                if (offset == 0) {
                    for (String finding : job.findings) {
                        message(sender, finding);
                    }
                }
                // The index runs across all chunks' edits in preview order, so the offset is
                // global. Offset 12 starts at the thirteenth edit even if it lies in the second
                // chunk.
                int index = 0;
                for (Reviewed item : job.preview) {
                    for (XFEarthRoadPlanner.Edit e : item.plan.edits) {
                        if (index >= offset && index < offset + 12) {
                            message(sender, "Planned " + e.x + "," + e.y + "," + e.z + ": "
                                    + e.before.func_149739_a() + " -> " + e.after.func_149739_a());
                        }
                        index++;
                    }
                }
                message(sender, "Changed blocks " + offset + ".." + Math.min(job.edits, offset + 12)
                        + " of " + job.edits
                        + "; inspect the same token with an optional block offset to review more.");
                // Set only after a successful inspect, and backup refuses until it is true.
                job.inspected = true;
                return;
            }
            if (args.length == 2 && "cancel".equalsIgnoreCase(args[1])) {
                owned(player).cancel();
                // Cancellation only stops future steps; nothing here rolls back placed blocks.
                message(sender, "Road import cancelled. Blocks already placed are NOT undone; restore the manual backup if needed.");
                return;
            }
            if (args.length == 6 && "preview".equalsIgnoreCase(args[1])) {
                int x0 = Integer.parseInt(args[2]), z0 = Integer.parseInt(args[3]);
                int x1 = Integer.parseInt(args[4]), z1 = Integer.parseInt(args[5]);
                // Bounds are inclusive and the area is computed in long so large spans cannot
                // overflow. For example, 0,0..9,9 is 100 chunks, which is compared with
                // earthRoadMaxImportChunks.
                if (x1 < x0 || z1 < z0
                        || ((long) x1 - x0 + 1L) * ((long) z1 - z0 + 1L) > XFConfig.earthRoadMaxImportChunks) {
                    throw new IOException("Preview exceeds bounded chunk rectangle");
                }
                // A finished, failed or cancelled job may be replaced, but one whose worker is
                // alive or that is applying may not.
                if (active != null && (active.worker != null && active.worker.isAlive()
                        || "APPLYING".equals(active.state))) {
                    throw new IOException("A road job is running");
                }
                // The constructor can throw before `active` is touched, so a rejected preview
                // leaves the previous job in place.
                XFEarthRoadImport job = new XFEarthRoadImport(player, x0, z0, x1, z1,
                        "features".equalsIgnoreCase(args[0]));
                // Only the two corner chunks are tested against the Earth bounds.
                if (!job.profile.getBounds().containsChunk(x0, z0)
                        || !job.profile.getBounds().containsChunk(x1, z1)) {
                    throw new IOException("Preview is outside the active Earth bounds");
                }
                active = job;
                active.worker = new Thread(active, "XF road preview");
                active.worker.setDaemon(true);
                active.worker.start();
                message(sender, "Read-only road preview started; no chunks will be force-loaded.");
                return;
            }
            if (args.length == 3 && "backup".equalsIgnoreCase(args[1])) {
                XFEarthRoadImport job = owned(player);
                job.reviewed(args[2]);
                if (!job.inspected) {
                    throw new IOException("Inspect the current preview before acknowledging backup");
                }
                // Binds the acknowledgement to this token. Apply requires the match, and cancel()
                // clears it.
                job.acknowledged = job.token;
                MainRegistry.logger.info("[XF ROADS] " + operatorName(player)
                        + " states a current manual backup exists; world="
                        + job.world.func_72860_G().func_75765_b() + " job=" + job.token
                        + " at=" + Instant.now());
                message(sender, "Manual backup acknowledgement bound to this world/job. It is an operator statement, not automated backup verification.");
                return;
            }
            if (args.length == 3 && "apply".equalsIgnoreCase(args[1])) {
                XFEarthRoadImport job = owned(player);
                job.reviewed(args[2]);
                // Each mode has its own configuration switch that must be on before existing
                // chunks can be changed.
                if (job.featuresOnly ? !XFConfig.earthFeatureExistingImports : !XFConfig.earthRoadExistingImports) {
                    throw new IOException("Existing-world application is disabled: configure "
                            + (job.featuresOnly ? "earthFeatureExistingImports" : "earthRoadExistingImports"));
                }
                if (!job.token.equals(job.acknowledged)) {
                    throw new IOException("Acknowledge a current manual world backup with /xc earth "
                            + job.mode() + " backup " + job.token);
                }
                // Set on the command thread before the worker starts. The queued validation step
                // requires this value, and it also makes reviewed() reject repeated apply or
                // inspect calls.
                job.state = "VALIDATING";
                job.worker = new Thread(new Runnable() {
                    public void run() {
                        job.validateApply(player);
                    }
                }, "XF geographic apply validation");
                job.worker.setDaemon(true);
                job.worker.start();
                message(sender, "Validating selected dataset before applying the reviewed preview. Cancellation does not undo placed blocks.");
                return;
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new CommandException("Road import: " + e.getMessage());
        }
        throw new WrongUsageException(
                "/xc earth <roads|features> preview <minChunkX> <minChunkZ> <maxChunkX> <maxChunkZ> | status | inspect <job-token> [block-offset] | cancel | backup <job-token> | apply <job-token>");
    }

    private static String operatorName(EntityPlayerMP player) {
        return player.func_70005_c_() + " (" + player.func_110124_au() + ")";
    }

    /**
     * Access requires both the same world object and the same player UUID as the job's creator.
     */
    private static XFEarthRoadImport owned(EntityPlayerMP player) throws IOException {
        if (active == null || active.world != player.field_70170_p
                || !active.operator.equals(player.func_110124_au())) {
            throw new IOException("No road preview belongs to this operator/world");
        }
        return active;
    }

    private void reviewed(String supplied) throws IOException {
        // The token must match, the job must be REVIEWED and not cancelled, and no more than
        // 300000 ms (five minutes) may have passed since review finished.
        if (cancelled || !"REVIEWED".equals(state) || !token.equals(supplied)
                || System.currentTimeMillis() - reviewedAt > 300000L) {
            throw new IOException("Preview token is stale, expired or not ready; create a new preview");
        }
    }

    private final WorldServer world;
    private final UUID operator;
    private final XFEarthProfile profile;
    private final XFEarthRoadSource.Policy policy;
    private final XFEarthFeatureSource.Policy featurePolicy;
    private final boolean featuresOnly;
    private final File save;
    private final int x0, z0, x1, z1;
    private final List<Reviewed> preview = new ArrayList<Reviewed>();
    /**
     * A fresh random token for each job, which ties the inspect, backup and apply commands to this
     * preview.
     */
    private final String token = UUID.randomUUID().toString();
    private volatile boolean cancelled;
    private volatile String state = "PREPARING";
    /**
     * Counters written by the worker and server-thread steps and read by status() from the command
     * thread.
     */
    private volatile int edits, skipped, placed, eligible, water, steep;
    /**
     * The dataset and policy identity recorded at preview time. validateApply compares it with a
     * freshly opened source.
     */
    private String identity;
    private String acknowledged;
    private boolean inspected;
    private long reviewedAt;
    private Thread worker;
    /**
     * The future currently being awaited, kept so cancel() can cancel the queued step.
     */
    private volatile CompletableFuture<Void> pending;
    private final List<String> findings = new ArrayList<String>();

    private XFEarthRoadImport(EntityPlayerMP player, int x0, int z0, int x1, int z1,
            boolean featuresOnly) throws IOException {
        world = (WorldServer) player.field_70170_p;
        operator = player.func_110124_au();
        XFEarthProfile current = XFEarthProfileLoader.forWorld(world);
        // The Gson round trip builds a separate profile object, so later changes to the loader's
        // instance do not reach this job.
        profile = current == null ? null : new Gson().fromJson(new Gson().toJson(current),
                XFEarthProfile.class);
        if (profile == null) {
            throw new IOException("An adopted Earth overworld is required");
        }
        profile.validate("1.7.10");
        profile.requireGameplayHeight();
        this.x0 = x0;
        this.z0 = z0;
        this.x1 = x1;
        this.z1 = z1;
        // The world's save directory, from which the geographic dataset is opened in both phases.
        save = world.func_72860_G().func_75765_b();
        policy = new XFEarthRoadSource.Policy();
        this.featuresOnly = featuresOnly;
        featurePolicy = new XFEarthFeatureSource.Policy();
        // A features job cannot be created while feature generation is disabled.
        if (featuresOnly && !featurePolicy.enabled) {
            throw new IOException("Geographic feature generation is disabled: configure earthGenerateGeographicFeatures");
        }
    }

    private String mode() {
        return featuresOnly ? "features" : "roads";
    }

    private String status() {
        return mode() + " " + state + " job=" + token + " chunks=" + x0 + "," + z0 + ".." + x1 + "," + z1
                + " changes=" + edits + " placed=" + placed + " eligible columns=" + eligible
                + " blocked chunks=" + skipped + " water columns=" + water + " steep columns=" + steep
                + "; coverage unverified";
    }

    private static void message(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }

    private void check() throws InterruptedException {
        // Used between units of worker work. Cancellation or an interrupt turns into an
        // InterruptedException that ends the job.
        if (cancelled || Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("Road job cancelled");
        }
    }

    private void worldCheck() throws InterruptedException {
        // Stops queued steps once the server instance is gone, when its dimension 0 world is no
        // longer this job's world, or when the final server query returns false.
        if (cancelled || MinecraftServer.func_71276_C() == null
                || MinecraftServer.func_71276_C().func_71218_a(0) != world
                || !MinecraftServer.func_71276_C().func_71278_l()) {
            throw new InterruptedException("Road world/session ended");
        }
    }

    // Waits for a queued server-thread step while staying responsive to cancellation.
    private void await(CompletableFuture<Void> future) throws Exception {
        pending = future;
        try {
            for (;;) {
                check();
                try {
                    // Polls in 100 ms slices so check() can react to cancellation between waits. A
                    // failed or cancelled future throws from get() and ends the caller.
                    future.get(100L, TimeUnit.MILLISECONDS);
                    return;
                } catch (TimeoutException ignored) {
                }
            }
        } finally {
            pending = null;
        }
    }

    /**
     * Runs on its own worker thread: it re-opens the dataset, verifies the identity, then queues a
     * gate step followed by the Apply step.
     */
    private void validateApply(final EntityPlayerMP player) {
        try {
            // New Policy objects are built here rather than reusing the job's, so the identity
            // reflects current configuration.
            XFEarthRoadSource current = XFEarthGeoSelection.open(save, profile,
                    new XFEarthRoadSource.Policy());
            String selected = featuresOnly
                    ? new XFEarthFeatureSource(current, new XFEarthFeatureSource.Policy()).identity
                    : current.identity;
            // Any difference from the preview-time identity, in either mode, forces a new preview.
            if (!selected.equals(identity)) {
                throw new IOException("Selected dataset/policy changed; create a new preview");
            }
            await(XFEarthWorkQueue.submit(new XFEarthWorkQueue.Step() {
                public boolean run() throws Exception {
                    worldCheck();
                    // Checked again on the server thread, because the review window or
                    // acknowledgement can lapse while the dataset is being reopened.
                    if (!"VALIDATING".equals(state)
                            || System.currentTimeMillis() - reviewedAt > 300000L
                            || !token.equals(acknowledged)) {
                        throw new IOException("Preview/backup acknowledgement expired; create a new preview");
                    }
                    state = "APPLYING";
                    return true;
                }
            }));
            await(XFEarthWorkQueue.submit(new Apply(player)));
        } catch (Exception e) {
            // A cancelled job keeps the CANCELLED state that cancel() already set.
            if (!cancelled) {
                state = "FAILED: " + e.getMessage();
            }
        }
    }

    @Override
    public void run() {
        try {
            // Both sources are opened even in roads mode; the mode decides which identity is
            // recorded and which planner runs.
            XFEarthRoadSource roads = XFEarthGeoSelection.open(save, profile, policy);
            final XFEarthFeatureSource features = new XFEarthFeatureSource(roads, featurePolicy);
            identity = featuresOnly ? features.identity : roads.identity;
            // Chunks are visited row by row, with z in the outer loop and x in the inner loop.
            // Each capture finishes before the next begins.
            for (int cz = z0; cz <= z1; cz++) {
                for (int cx = x0; cx <= x1; cx++) {
                    check();
                    final Capture capture = new Capture(cx, cz);
                    await(XFEarthWorkQueue.submit(capture));
                    Snapshot snapshot = capture.snapshot;
                    // A null snapshot or a fingerprint that differs from the stored baseline
                    // counts the chunk as blocked. The chunk is skipped, not treated as an error.
                    if (snapshot == null || !snapshot.baseline.equals(snapshot.fingerprint)) {
                        skipped++;
                        findings.add("Chunk " + cx + "," + cz + ": skipped (" + capture.reason + ")");
                        continue;
                    }
                    XFEarthRoadPlanner.Plan plan = featuresOnly
                            ? XFEarthFeaturePlanner.plan(features, cx, cz, snapshot, true)
                            : XFEarthRoadPlanner.plan(
                                    roads.cells(cx, cz), cx, cz, snapshot, profile, policy);
                    // The total is capped across all chunks. For example, 65000 planned edits plus
                    // a 600-edit chunk gives 65600 and fails the whole preview.
                    if (edits + plan.edits.size() > 65536) {
                        throw new IOException("Preview exceeds 65,536 changed-block limit");
                    }
                    preview.add(new Reviewed(snapshot, plan));
                    edits += plan.edits.size();
                    eligible += plan.eligible;
                    water += plan.water;
                    steep += plan.steep;
                    findings.add("Chunk " + cx + "," + cz + ": " + plan.edits.size() + " changes; "
                            + plan.eligible + " road columns; protected/obstructed=" + plan.blocked
                            + " water=" + plan.water + " steep=" + plan.steep);
                }
            }
            // Final server-thread step: it starts the five-minute review window and tells the
            // operator, if online, the commands to run next.
            await(XFEarthWorkQueue.submit(new XFEarthWorkQueue.Step() {
                public boolean run() throws Exception {
                    worldCheck();
                    reviewedAt = System.currentTimeMillis();
                    state = "REVIEWED";
                    EntityPlayer player = world.func_152378_a(operator);
                    if (player != null) {
                        message(player, status());
                        message(player, "Review with /xc earth " + mode() + " inspect " + token
                                + ". If acceptable, acknowledge a current manual world backup with /xc earth "
                                + mode() + " backup " + token
                                + "; then apply the same token.");
                    }
                    return true;
                }
            }));
        } catch (Exception e) {
            // The catch covers cancellation, world loss, capture failures and the edit cap. Each
            // one ends the preview with a state that status() reports.
            state = cancelled ? "CANCELLED" : "FAILED: " + e.getMessage();
            if (MainRegistry.logger != null) {
                MainRegistry.logger.warn("[XF ROADS] " + state, e);
            }
        }
    }

    // Copies one chunk in slices on the server thread: one section per call, then one border sample per call.
    private final class Capture implements XFEarthWorkQueue.Step {
        /**
         * Capture keeps its cursors between calls, because the queue runs it again each time it
         * returns false.
         */
        final int cx, cz;
        Chunk chunk;
        Snapshot snapshot;
        java.security.MessageDigest digest;
        int section, sample;
        boolean started;
        /**
         * This general reason is reported for every skip except a chunk with no stamp, which
         * overwrites it.
         */
        String reason = "unloaded, edited, completed, pending, tile entity or baseline mismatch";

        Capture(int cx, int cz) {
            this.cx = cx;
            this.cz = cz;
        }

        public boolean run() throws Exception {
            worldCheck();
            // An unloaded chunk is never loaded here; it simply produces no snapshot.
            if (!world.func_72863_F().func_73149_a(cx, cz)) {
                snapshot = null;
                return true;
            }
            Chunk current = world.func_72964_e(cx, cz);
            // The first call latches the chunk object, so later calls can detect an unload or
            // reload between slices.
            if (!started) {
                started = true;
                chunk = current;
                XFEarthRoadState.Stamp stamp = XFEarthRoadState.get(chunk);
                if (stamp == null) {
                    reason = "no trusted native pristine baseline; historical/bundled chunks cannot receive blocks; source overlays remain available";
                    return true;
                }
                // A chunk is refused if its stamp is edited or pending, it is already completed
                // for this mode, its profile identity differs, or its field_150816_i collection is
                // non-empty.
                if (stamp.edited || !stamp.pending.isEmpty()
                        || !(featuresOnly ? stamp.featuresCompleted : stamp.completed).isEmpty()
                        || !stamp.profile.equals(XFEarthGeoDataset.profileIdentity(profile))
                        || !chunk.field_150816_i.isEmpty()) {
                    return true;
                }
                snapshot = new Snapshot(chunk, stamp);
                digest = XFEarthRoadState.digest();
            }
            if (snapshot == null) {
                return true;
            }
            if (current != chunk) {
                snapshot = null;
                return true;
            }
            // Each of the 16 calls hashes one section and clones its arrays, so the digest covers
            // every section in order.
            if (section < 16) {
                ExtendedBlockStorage storage = chunk.func_76587_i()[section];
                XFEarthRoadState.section(digest, storage);
                snapshot.low[section] = storage == null ? null : storage.func_76658_g().clone();
                snapshot.high[section] = storage == null || storage.func_76660_i() == null
                        ? null : storage.func_76660_i().field_76585_a.clone();
                snapshot.meta[section] = storage == null ? null
                        : storage.func_76669_j().field_76585_a.clone();
                section++;
                return false;
            }
            if (sample < 24 * 24) {
                // Sample 25 maps to x = cx*16-3 and z = cz*16-3, one block inside the window's
                // corner.
                int x = cx * 16 - 4 + sample % 24;
                int z = cz * 16 - 4 + sample / 24;
                // Neighbour columns in unloaded chunks or outside the profile's map keep -1 and
                // dry.
                if (world.func_72863_F().func_73149_a(x >> 4, z >> 4)
                        && profile.containsMapPosition(x + 0.5, z + 0.5)) {
                    Chunk sampleChunk = world.func_72964_e(x >> 4, z >> 4);
                    // Records one less than the value the neighbouring chunk reports for that
                    // column.
                    int y = sampleChunk.func_76611_b(x & 15, z & 15) - 1;
                    snapshot.heights[sample] = y;
                    // A height below the profile's minimum Y is read as air, so that column is
                    // never wet.
                    Block block = y >= profile.getMinimumY()
                            ? sampleChunk.func_150810_a(x & 15, y, z & 15) : Blocks.field_150350_a;
                    snapshot.wet[sample] = block.func_149688_o() == Material.field_151586_h
                            || block == Blocks.field_150432_aD;
                }
                sample++;
                return false;
            }
            // Protection is read for all 256 columns in one final call, after every section and
            // sample has been copied.
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    snapshot.protectedColumns[z * 16 + x] =
                            ClowderTerritory.getMetaFromIntCoords(world, cx * 16 + x, cz * 16 + z) != null;
                }
            }
            // The digest also takes the chunk's func_76605_m bytes before finishing, and Apply
            // hashes in the same order.
            digest.update(chunk.func_76605_m());
            snapshot.fingerprint = XFEarthRoadState.finish(digest);
            return true;
        }
    }

    // Re-verifies each reviewed chunk against its fingerprint, then places one edit per call.
    private final class Apply implements XFEarthWorkQueue.Step {
        final EntityPlayerMP player;
        /**
         * item, section and edit are cursors kept between queued calls. chunk, digest and began
         * apply only to the current item.
         */
        int item, section, edit;
        Chunk chunk;
        java.security.MessageDigest digest;
        boolean began;

        Apply(EntityPlayerMP player) {
            this.player = player;
        }

        public boolean run() throws Exception {
            try {
                worldCheck();
                // Every call requires the operator to still be in this world, not flagged by
                // field_70128_L, the same player object, connected, and at permission level 4.
                if (player.field_70170_p != world || player.field_70128_L
                        || world.func_152378_a(operator) != player
                        || !player.field_71135_a.field_147371_a.func_150724_d()
                        || !player.func_70003_b(4, "xc")) {
                    throw new IOException("Operator/world permission ended");
                }
                if (item >= preview.size()) {
                    state = "COMPLETE";
                    message(player, status());
                    return true;
                }
                Reviewed review = preview.get(item);
                Snapshot snapshot = review.snapshot;
                // An unloaded chunk is skipped whole; it is not loaded to apply edits.
                if (!world.func_72863_F().func_73149_a(snapshot.cx, snapshot.cz)) {
                    next();
                    skipped++;
                    return false;
                }
                Chunk current = world.func_72964_e(snapshot.cx, snapshot.cz);
                XFEarthRoadState.Stamp stamp = XFEarthRoadState.get(current);
                if (chunk == null) {
                    chunk = current;
                    digest = XFEarthRoadState.digest();
                }
                // pending and completed are checked only before `began`, because this step itself
                // sets pending while it works. Any other change abandons the rest of the chunk.
                if (current != chunk || stamp == null || stamp.edited
                        || !chunk.field_150816_i.isEmpty() || (!began && (!stamp.pending.isEmpty()
                        || !(featuresOnly ? stamp.featuresCompleted : stamp.completed).isEmpty()))) {
                    next();
                    skipped++;
                    return false;
                }
                if (section < 16) {
                    // The sections are re-hashed one per call in Capture's order, so the result
                    // matches only if the chunk's content is unchanged.
                    XFEarthRoadState.section(digest, chunk.func_76587_i()[section++]);
                    return false;
                }
                if (!began) {
                    digest.update(chunk.func_76605_m());
                    if (!snapshot.fingerprint.equals(XFEarthRoadState.finish(digest))) {
                        next();
                        skipped++;
                        return false;
                    }
                    // Marks the chunk pending with this token, so Capture and later Apply runs
                    // reject it until it completes.
                    stamp.pending = token;
                    chunk.func_76630_e();
                    began = true;
                }
                // After the last edit, pending is cleared and the identity is recorded as
                // completed for this mode, which blocks later previews of the same mode here.
                if (edit >= review.plan.edits.size()) {
                    stamp.pending = "";
                    if (featuresOnly) {
                        stamp.featuresCompleted = identity;
                        stamp.featureInfo.clear();
                        stamp.featureInfo.addAll(review.plan.generatedFeatures);
                    } else {
                        stamp.completed = identity;
                    }
                    chunk.func_76630_e();
                    next();
                    return false;
                }
                XFEarthRoadPlanner.Edit e = review.plan.edits.get(edit++);
                // Before each edit, the column's claim, the block, the metadata and any tile
                // entity are checked again. A mismatch marks the stamp edited and leaves pending
                // set.
                if (ClowderTerritory.getMetaFromIntCoords(world, e.x, e.z) != null
                        || world.func_147439_a(e.x, e.y, e.z) != e.before
                        || world.func_72805_g(e.x, e.y, e.z) != e.metadata
                        || e.before.hasTileEntity(e.metadata)
                        || world.func_147438_o(e.x, e.y, e.z) != null) {
                    stamp.edited = true;
                    next();
                    skipped++;
                    return false;
                }
                // Each call places at most one block, with flag 2; a refusal fails the whole job.
                if (!world.func_147465_d(e.x, e.y, e.z, e.after, e.afterMetadata, 2)) {
                    throw new IOException("Minecraft refused a reviewed geographic block");
                }
                ClaimTerrainService.invalidate(world, e.x, e.z);
                placed++;
                return false;
            } catch (Exception e) {
                state = cancelled ? "CANCELLED" : "FAILED: " + e.getMessage();
                message(player, state + ". Blocks already placed are not undone.");
                throw e;
            }
        }

        /**
         * Moves to the next reviewed chunk and resets every per-chunk cursor and latch.
         */
        private void next() {
            item++;
            edit = 0;
            section = 0;
            chunk = null;
            digest = null;
            began = false;
        }

    }

    /**
     * Clears the acknowledgement, interrupts the worker and cancels the step being awaited. A step
     * that is already running still finishes its current call.
     */
    private void cancel() {
        cancelled = true;
        state = "CANCELLED";
        acknowledged = null;
        if (worker != null) {
            worker.interrupt();
        }
        CompletableFuture<Void> work = pending;
        if (work != null) {
            work.cancel(false);
        }
    }

    /**
     * Cancels any job and forgets it, so a later preview starts with no prior job.
     */
    public static void cancelAll() {
        if (active != null) {
            active.cancel();
        }
        active = null;
    }
}
