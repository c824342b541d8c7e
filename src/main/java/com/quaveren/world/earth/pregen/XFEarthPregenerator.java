/*
 * Starts a generator only after the source verifies and its profile matches, then loads the
 * big-endian elevation raster into memory and loads or creates the progress state. A daemon worker
 * runs run(), which writes each unfinished region file whole and saves the state after every
 * region, then finish() writes level.dat and renames the work folder. The static current holds the
 * one live generator under the class lock. The progress state is read and changed under the
 * instance lock by both the worker and command threads. pause and cancel are volatile flags that
 * the worker checks only between regions.
 */
package com.quaveren.world.earth.pregen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaveren.main.MainRegistry;
import com.quaveren.world.earth.XFEarthBounds;
import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.XFEarthProfileLoader;
import com.quaveren.world.earth.XFEarthRegistry;
import com.quaveren.world.earth.geo.XFEarthGeoDataset;
import com.quaveren.world.earth.roads.XFEarthRoadState;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.zip.DeflaterOutputStream;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

/**
 * Generates a whole Earth save from a verified external raster source, one region at a time, on a
 * background thread. The save is built in <target>.xfearth-generating beside its final place, with
 * its progress in xfearth-pregen.json, so a paused, cancelled or interrupted run resumes where it
 * stopped; once every region is written the folder becomes the target. Each chunk is written to
 * the Anvil region files (region/r.x.z.mca) with the road stamp of a native pristine baseline, so
 * roads and features can later be applied to it.
 */
public final class XFEarthPregenerator implements Runnable {
    /**
     * Saved in the state; a partial folder made by another generator version is refused on start.
     */
    public static final String VERSION = "1";
    public static final String STATE = "xfearth-pregen.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The one generator that start, status, resume and cancel reach. It is cleared on cancel,
     * failure or completion, but kept while paused.
     */
    private static XFEarthPregenerator current;

    /**
     * work sits in target's parent folder, so the final renameTo stays in one directory.
     */
    private final File source, target, work;
    private final XFEarthSourceManifest manifest;
    private final XFEarthProfile profile;
    private final XFEarthPregenState state;
    /**
     * Row-major samples in metres, indexed v * width + u.
     */
    private final short[] elevation;
    private volatile boolean pause, cancel;
    /**
     * Set to null by stopped(), so resume() knows to start a new thread.
     */
    private Thread worker;

    private XFEarthPregenerator(File source, File target, XFEarthSourceManifest manifest, XFEarthProfile profile, XFEarthPregenState state, short[] elevation) {
        this.source = source; this.target = target; this.manifest = manifest; this.profile = profile; this.state = state; this.elevation = elevation;
        work = new File(target.getParentFile(), target.getName() + ".xfearth-generating");
    }

    /** Where raster sources are looked for: xenofactions/earthmaps/sources under the game folder. */
    public static File sourceRoot() { return new File("xenofactions/earthmaps/sources"); }

    public static synchronized XFEarthPregenerator current() { return current; }

    /** Starts, or resumes from the state on disk, the generation of target from source. */
    public static synchronized void start(World world, File source, File target) throws IOException {
        // A paused generator is still current, so it blocks a new start until it is resumed or
        // cancelled.
        if (current != null) throw new IOException("Earth pregeneration is already " + current.state.completionState);
        // Refuses a null world or one with field_72995_K set, as the message says.
        if (world == null || world.field_72995_K) throw new IOException("Pregeneration runs on the server");
        // finish() renames the work folder to target, so target must not exist yet.
        if (target.exists()) throw new IOException("Target world already exists: " + target);
        XFEarthSourceManifest manifest = XFEarthSourceVerifier.verify(source);
        XFEarthProfile profile = XFEarthProfileLoader.load(source);
        if (!profile.getProfile().equals(manifest.profile)) throw new IOException("Source is for profile " + manifest.profile + ", not " + profile.getProfile());
        if (profile.isExtendedHeight()) throw new IOException("Pregeneration writes ordinary Anvil worlds only");
        profile.requireGameplayHeight();
        String hash = XFEarthSourceVerifier.manifestHash(source);
        // The verifier has already checked that this file is exactly 2 * width * height bytes, so
        // raw.length / 2 is the sample count. For example, a 4x3 raster gives 24 bytes and 12
        // samples.
        byte[] raw = Files.readAllBytes(new File(source, manifest.elevation).toPath());
        short[] elevation = new short[raw.length / 2];
        // ByteBuffer reads big-endian by default, which matches the raster format.
        ByteBuffer.wrap(raw).asShortBuffer().get(elevation);
        File work = new File(target.getParentFile(), target.getName() + ".xfearth-generating");
        File stateFile = new File(work, STATE);
        XFEarthPregenState state;
        if (stateFile.isFile()) {
            state = GSON.fromJson(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8), XFEarthPregenState.class);
            // Resuming needs the same source manifest hash, and so the same file hashes, plus the
            // same generator version. Otherwise the regions already on disk could mix two sources.
            if (state == null || state.formatVersion != 1 || !hash.equals(state.sourceManifestHash) || !VERSION.equals(state.generatorVersion))
                throw new IOException("The partial directory " + work + " was made from another source or generator; move it away to start again");
        } else {
            Files.createDirectories(new File(work, "region").toPath());
            state = new XFEarthPregenState();
            XFEarthBounds b = profile.getBounds();
            // The block bounds become chunk indices by floor division. For example, minimumX -20
            // and maximumX 40 give chunks -2 to 2, a width of 5 chunks.
            int cx0 = XFEarthBounds.floorDiv(b.minimumX, 16), cx1 = XFEarthBounds.floorDiv(b.maximumX, 16);
            int cz0 = XFEarthBounds.floorDiv(b.minimumZ, 16), cz1 = XFEarthBounds.floorDiv(b.maximumZ, 16);
            state.totalChunks = (cx1 - cx0 + 1) * (cz1 - cz0 + 1);
            // Counts the regions that chunkToRegion maps the chunk range onto. run() walks the
            // same range.
            state.totalRegions = (XFEarthBounds.chunkToRegion(cx1) - XFEarthBounds.chunkToRegion(cx0) + 1) * (XFEarthBounds.chunkToRegion(cz1) - XFEarthBounds.chunkToRegion(cz0) + 1);
            state.profile = profile.getProfile();
            state.sourceManifestHash = hash;
            state.generatorVersion = VERSION;
            state.roadIdentity = "";
            state.featureIdentity = "";
            state.startTime = System.currentTimeMillis();
        }
        // Set inside this synchronized method before the worker starts, so a second start cannot
        // slip in.
        current = new XFEarthPregenerator(source, target, manifest, profile, state, elevation);
        current.begin();
    }

    private void begin() {
        pause = false;
        state.completionState = "RUNNING";
        worker = new Thread(this, "XF Earth pregeneration");
        // A daemon thread does not keep the JVM running.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Synchronized on the same lock the worker uses for its updates, so the counts and region form
     * one snapshot.
     */
    public synchronized String status() {
        return state.completionState + "; profile " + state.profile + "; chunks " + state.completedChunks + "/" + state.totalChunks
            + "; regions " + state.completedRegions.size() + "/" + state.totalRegions + (state.currentRegion == null ? "" : "; region " + state.currentRegion);
    }

    /**
     * This only takes effect at the next region boundary, in stopped().
     */
    public void pause() { pause = true; }

    /** A paused generator goes on from its state; a running one is left alone. */
    public synchronized void resume() {
        pause = false;
        // If the worker has not reached a boundary yet, clearing the flag lets it go on. If it has
        // stopped, a new thread resumes from the in-memory state and skips completed regions.
        if (worker == null || !worker.isAlive()) begin();
    }

    public void cancel() {
        cancel = true;
        // While the worker lives, stopped() clears current itself. The two locks are taken one
        // after the other, never nested.
        synchronized (this) { if (worker != null && worker.isAlive()) return; }
        // With no live worker, as when paused, nothing else would clear current.
        synchronized (XFEarthPregenerator.class) { if (current == this) current = null; }
    }

    @Override
    public void run() {
        try {
            XFEarthBounds b = profile.getBounds();
            int cx0 = XFEarthBounds.floorDiv(b.minimumX, 16), cx1 = XFEarthBounds.floorDiv(b.maximumX, 16);
            int cz0 = XFEarthBounds.floorDiv(b.minimumZ, 16), cz1 = XFEarthBounds.floorDiv(b.maximumZ, 16);
            for (int rz = XFEarthBounds.chunkToRegion(cz0); rz <= XFEarthBounds.chunkToRegion(cz1); rz++) {
                for (int rx = XFEarthBounds.chunkToRegion(cx0); rx <= XFEarthBounds.chunkToRegion(cx1); rx++) {
                    String region = rx + "," + rz;
                    // Regions finished in an earlier run are skipped before the stop check.
                    if (state.completedRegions.contains(region)) continue;
                    if (stopped()) return;
                    // Shown by status() while the region is written.
                    synchronized (this) { state.currentRegion = region; }
                    File file = new File(new File(work, "region"), "r." + rx + "." + rz + ".mca");
                    // A region half-written when a run stopped is rebuilt whole, because only
                    // whole regions are ever marked complete.
                    Files.deleteIfExists(file.toPath());
                    int done = 0;
                    try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                        // Two zeroed 4 KiB header tables, for locations and timestamps. Chunk data
                        // then starts at sector 2, and any chunk not written keeps a zero
                        // location.
                        out.write(new byte[8192]);
                        // Region r covers chunks r*32 to r*32+31, clipped to the map. For example,
                        // rx = -1 covers chunks -32 to -1, cut to cx0..cx1.
                        for (int cz = Math.max(cz0, rz * 32); cz <= Math.min(cz1, rz * 32 + 31); cz++)
                            for (int cx = Math.max(cx0, rx * 32); cx <= Math.min(cx1, rx * 32 + 31); cx++) { write(out, cx, cz); done++; }
                    }
                    // Progress is saved only after the region file is closed, so the state on disk
                    // lists only fully written regions.
                    synchronized (this) {
                        state.completedChunks += done;
                        state.completedRegions.add(region);
                        state.currentRegion = null;
                        save();
                    }
                }
            }
            finish();
        } catch (IOException | RuntimeException e) {
            // FAILED is kept in memory only. The saved state still lists the finished regions, so
            // a later start with the same source resumes from there.
            synchronized (this) { state.completionState = "FAILED: " + e.getMessage(); }
            if (MainRegistry.logger != null) MainRegistry.logger.warn("[XF PREGEN] " + state.completionState, e);
            // Clearing current lets a new start run.
            synchronized (XFEarthPregenerator.class) { if (current == this) current = null; }
        }
    }

    /** Between regions a pause or cancel takes effect; the state on disk then holds every finished region. */
    private boolean stopped() throws IOException {
        synchronized (this) {
            if (!pause && !cancel) return false;
            // Cancel wins when both flags are set. A paused generator stays current so that
            // resume() can reach it.
            worker = null;
            state.completionState = cancel ? "CANCELLED" : "PAUSED"; save();
        }
        if (cancel) synchronized (XFEarthPregenerator.class) { if (current == this) current = null; }
        return true;
    }

    /**
     * Overwrites the whole state file each time.
     */
    private void save() throws IOException {
        state.lastUpdateTime = System.currentTimeMillis();
        Files.write(new File(work, STATE).toPath(), GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
    }

    private void finish() throws IOException {
        // Copies the source's profile into the new save.
        Files.copy(XFEarthProfileLoader.path(source).toPath(), XFEarthProfileLoader.path(work).toPath(), StandardCopyOption.REPLACE_EXISTING);
        NBTTagCompound data = new NBTTagCompound(), level = new NBTTagCompound();
        data.func_74778_a("LevelName", target.getName());
        data.func_74778_a("generatorName", XFEarthRegistry.NAME);
        data.func_74768_a("generatorVersion", 0);
        data.func_74778_a("generatorOptions", "");
        data.func_74757_a("MapFeatures", false);
        data.func_74768_a("version", 19133);
        level.func_74782_a("Data", data);
        try (OutputStream out = new FileOutputStream(new File(work, "level.dat"))) { CompressedStreamTools.func_74799_a(level, out); }
        // COMPLETE is saved before the rename, so the finished world's state file reads COMPLETE.
        synchronized (this) { state.completionState = "COMPLETE"; save(); }
        // If the rename fails, the exception reaches run()'s catch, which marks the run FAILED.
        if (!work.renameTo(target)) throw new IOException("Could not move " + work + " to " + target);
        if (MainRegistry.logger != null) MainRegistry.logger.info("[XF PREGEN] COMPLETE; " + state.completedChunks + " chunks in " + target);
        synchronized (XFEarthPregenerator.class) { if (current == this) current = null; }
    }

    /** The surface height of a block column from the elevation raster. */
    private int surface(int x, int z) {
        // The block centre goes through mapX, is scaled by the raster width, floored and clamped.
        // For example, with width 100, a fraction of 0.257 gives u = 25, and 1.0 gives 100,
        // clamped to 99, so points past the edge take the edge sample.
        int u = (int) Math.min(manifest.width - 1, Math.max(0, Math.floor(profile.mapX(x + 0.5) * manifest.width)));
        int v = (int) Math.min(manifest.height - 1, Math.max(0, Math.floor(profile.mapZ(z + 0.5) * manifest.height)));
        double metres = elevation[v * manifest.width + u];
        // For example, sea level 63, 1000 m, vertical scale 1 and effective scale 100 give y = 63
        // + 10 = 73. The result is then clamped to the surface range.
        int y = profile.getSeaLevel() + (int) Math.round(metres * profile.getVerticalElevationScale() / profile.getEffectiveScale());
        return Math.max(profile.getMinimumSurfaceY(), Math.min(profile.getMaximumSurfaceY(), y));
    }

    /** One chunk: bedrock, stone, three of dirt and grass (sand under water), water up to sea level. */
    private void write(RandomAccessFile out, int cx, int cz) throws IOException {
        // Sixteen sections of 16 layers cover y 0 to 255. A section is created only when a block
        // lands in it.
        ExtendedBlockStorage[] sections = new ExtendedBlockStorage[16];
        int[] heights = new int[256];
        for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
            int bx = cx * 16 + x, bz = cz * 16 + z;
            // Columns outside the map stay empty, with height 0.
            if (!profile.containsMapPosition(bx + 0.5, bz + 0.5)) continue;
            int top = surface(bx, bz), sea = profile.getSeaLevel();
            // The heightmap entry is one above the higher of the ground and the water surface.
            heights[z << 4 | x] = Math.max(top, sea) + 1;
            for (int y = profile.getMinimumY(); y <= Math.max(top, sea); y++) {
                // For example, with minimum Y 0, top 60 and sea 63: bedrock at 0, stone from 1 to
                // 56, dirt from 57 to 59, sand at 60 and water from 61 to 63.
                Block block = y == profile.getMinimumY() ? Blocks.field_150357_h : y < top - 3 ? Blocks.field_150348_b : y < top ? Blocks.field_150346_d
                    : y == top ? (top < sea ? Blocks.field_150354_m : Blocks.field_150349_c) : Blocks.field_150355_j;
                if (sections[y >> 4] == null) sections[y >> 4] = new ExtendedBlockStorage(y & ~15, true);
                sections[y >> 4].func_150818_a(x, y & 15, z, block);
            }
        }
        // Sky light comes down each column, each block taking its opacity from it; no block gives light.
        for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
            int light = 15;
            for (int y = 255; y >= 0; y--) {
                if (sections[y >> 4] == null) continue;
                // Light falls by each block's opacity before it is stored on that block. Empty
                // sections are skipped and leave the light unchanged.
                light = Math.max(0, light - sections[y >> 4].func_150819_a(x, y & 15, z).func_149717_k());
                sections[y >> 4].func_76657_c(x, y & 15, z, light);
            }
        }
        byte[] biomes = new byte[256];
        MessageDigest digest = XFEarthRoadState.digest();
        NBTTagList list = new NBTTagList();
        for (int i = 0; i < 16; i++) {
            // Called for every index, empty ones included, so the digest covers all 16 slots in
            // order. The biome bytes follow.
            XFEarthRoadState.section(digest, sections[i]);
            if (sections[i] == null) continue;
            NBTTagCompound section = new NBTTagCompound();
            section.func_74774_a("Y", (byte) i);
            section.func_74773_a("Blocks", sections[i].func_76658_g());
            section.func_74773_a("Data", sections[i].func_76669_j().field_76585_a);
            section.func_74773_a("BlockLight", sections[i].func_76661_k().field_76585_a);
            section.func_74773_a("SkyLight", sections[i].func_76671_l().field_76585_a);
            list.func_74742_a(section);
        }
        digest.update(biomes);
        NBTTagCompound level = new NBTTagCompound(), root = new NBTTagCompound(), stamp = new NBTTagCompound();
        level.func_74768_a("xPos", cx);
        level.func_74768_a("zPos", cz);
        level.func_74757_a("TerrainPopulated", true);
        level.func_74783_a("HeightMap", heights);
        level.func_74782_a("Sections", list);
        level.func_74773_a("Biomes", biomes);
        stamp.func_74768_a("version", 1);
        stamp.func_74778_a("baseline", XFEarthRoadState.finish(digest));
        stamp.func_74778_a("profile", XFEarthGeoDataset.profileIdentity(profile));
        stamp.func_74778_a("completed", "");
        stamp.func_74778_a("pending", "");
        root.func_74782_a("Level", level);
        root.func_74782_a("XFEarthRoads", stamp);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream finishes the zlib data before bytes.size() is read.
        try (DataOutputStream data = new DataOutputStream(new DeflaterOutputStream(bytes))) { CompressedStreamTools.func_74800_a(root, data); }
        // Anvil: the chunk's sectors (4 KiB each) after the two header tables, a length, compression 2 (zlib), the data.
        long offset = out.length();
        // The sector count is rounded up over the data plus the 5-byte header. For example, 5000
        // bytes gives (5005 + 4095) / 4096 = 2 sectors and 3187 bytes of padding.
        int sectors = (bytes.size() + 5 + 4095) / 4096;
        out.seek(offset);
        out.writeInt(bytes.size() + 1);
        out.writeByte(2);
        out.write(bytes.toByteArray());
        out.write(new byte[(int) (sectors * 4096L - bytes.size() - 5)]);
        // The slot is the chunk's position within its region. For example, cx = -1 gives -1 & 31 =
        // 31.
        int index = (cx & 31) + (cz & 31) * 32;
        out.seek(index * 4L);
        // The sector offset goes in the upper 24 bits and the sector count in the low byte.
        out.writeInt((int) (offset / 4096) << 8 | sectors);
        out.seek(4096 + index * 4L);
        // The timestamp table begins at byte 4096 and holds seconds.
        out.writeInt((int) (System.currentTimeMillis() / 1000));
    }
}
