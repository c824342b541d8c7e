/*
 * Loads map tile PNGs on one background decoder thread and keeps decoded tiles as uploaded
 * textures, within a byte budget and an entry budget. get builds a key from the map, the image
 * set, the level and the tile coordinates. It returns the cached texture location, or it queues a
 * Load and returns null until that load finishes. Each Load reads through a size-limited stream,
 * decodes off the client thread, and posts the upload back to the client thread, which evicts
 * least recently used entries and assigns a numbered slot. clear also runs on every resource
 * reload; it bumps epoch so late results are dropped, cancels loads and frees every texture.
 */
package com.quaveren.client.earth;

import com.quaveren.main.MainRegistry;
import com.quaveren.world.earth.map.XFEarthMapData;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.awt.image.BufferedImage;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.client.resources.IReloadableResourceManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.IResourceManagerReloadListener;
import net.minecraft.util.ResourceLocation;

@SideOnly(Side.CLIENT)
public final class EarthMapTileCache {

    /**
     * Byte budget for uploaded textures at 4 bytes per pixel. A full 256 by 256 tile costs 262144
     * bytes, so 32 full tiles fill the budget, the same count as MAX_ENTRIES.
     */
    private static final long BUDGET = 8L * 1024L * 1024L;
    private static final int MAX_ENTRIES = 32;
    private static final int QUEUE_BOUND = 32;
    private static final int MAX_BYTES = 1024 * 1024;

    /**
     * Access-ordered map (third argument true): get moves an entry to the end, so the first entry
     * in iteration is the least recently used one and is evicted first.
     */
    private static final LinkedHashMap<String, Entry> CACHE = new LinkedHashMap<String, Entry>(32, 0.75f, true);
    /**
     * Keys with a queued or running Load; get does not queue a key that is already here.
     */
    private static final Map<String, Load> PENDING = new HashMap<String, Load>();
    /**
     * Keys whose load failed; get returns null for them until clear empties the set.
     */
    private static final Set<String> FAILED = new HashSet<String>();
    /**
     * Marks which slot_N texture locations are in use. Each cache entry owns one slot, which
     * release frees.
     */
    private static final boolean[] SLOTS = new boolean[MAX_ENTRIES];
    /**
     * Created lazily by get and dropped by clear, so a fresh executor starts after each clear.
     */
    private static ThreadPoolExecutor worker;
    private static long used;
    /**
     * Incremented by clear. Each Load records the value when it is queued, and its result is
     * dropped if the value no longer matches.
     */
    private static int epoch;

    private EarthMapTileCache() {
    }

    public static void registerReloadListener() {
        ((IReloadableResourceManager) Minecraft.func_71410_x().func_110442_L())
            .func_110542_a(new IResourceManagerReloadListener() {
                @Override
                public void func_110549_a(IResourceManager resourceManager) {
                    clear();
                }
            });
    }

    public static ResourceLocation get(XFEarthMapData map, EarthMapImages images, int level, int tx, int tz) {
        // The source hash is part of the key, so a changed image set produces new keys instead of
        // reusing stale tiles.
        final String key = map.identity + "/" + images.id + "/" + images.sourceSha256 + "/" + level + "/" + tx + "/" + tz;

        Entry entry = CACHE.get(key);
        if (entry != null) return entry.location;
        // Null tells the caller the tile is not ready. Failed keys are not retried until clear.
        if (PENDING.containsKey(key) || FAILED.contains(key)) return null;
        // Holding pending loads to QUEUE_BOUND keeps submissions within the executor queue's
        // capacity; extra requests just return null and can be asked for again on a later call.
        if (PENDING.size() >= QUEUE_BOUND) return null;

        if (worker == null) {
            worker = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(QUEUE_BOUND),
                new ThreadFactory() {
                    public Thread newThread(Runnable task) {
                        Thread thread = new Thread(task, "XF Earth map PNG decoder");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        }

        Load load = null;
        try {
            // Refuses to read more than MAX_BYTES from a single tile resource
            InputStream input = new FilterInputStream(Minecraft.func_71410_x().func_110442_L()
                .func_110536_a(images.tile(level, tx, tz)).func_110527_b()) {
                private int remaining = MAX_BYTES;

                @Override public int read() throws IOException {
                    // The single-byte read decrements first, so the byte after MAX_BYTES drives
                    // remaining to -1 and throws.
                    if (--remaining < 0) throw new IOException("Tile exceeds 1 MiB");
                    return super.read();
                }

                @Override public int read(byte[] target, int offset, int length) throws IOException {
                    if (remaining <= 0) throw new IOException("Tile exceeds 1 MiB");
                    // Capping the request at remaining means no call reads past the limit; once
                    // remaining reaches zero, the next call throws instead of returning data.
                    int count = in.read(target, offset, Math.min(length, remaining));
                    if (count > 0) remaining -= count;
                    return count;
                }
            };
            EarthMapImages.Level levelData = images.levels[level];
            // Edge tiles are cut to what is left of the level: a level 600 pixels wide at tx 2
            // gives min(256, 600 - 512) = 88. Load checks the decoded header against these sizes.
            int width = Math.min(256, levelData.width - tx * 256);
            int height = Math.min(256, levelData.height - tz * 256);
            load = new Load(key, input, epoch, width, height);
            PENDING.put(key, load);
            worker.execute(load);
        } catch (Exception exception) {
            // load is non-null here only if execute threw, so its stream gets closed; otherwise
            // the exception came from opening the resource. Either way the key is marked failed.
            if (load != null) load.cancel();
            PENDING.remove(key);
            FAILED.add(key);
            report(exception);
        }
        return null;
    }

    public static boolean hasFailure() {
        return !FAILED.isEmpty();
    }

    public static int generation() {
        return epoch;
    }

    public static void requestClear() {
        Minecraft.func_71410_x().func_152344_a(new Runnable() {
            @Override public void run() {
                clear();
            }
        });
    }

    /**
     * requestClear posts this to the client thread, where decoded tiles are also applied to these
     * maps.
     */
    public static void clear() {
        EarthMapLayerCache.clear();
        // Bumping epoch first makes any result already scheduled on the client thread see a
        // mismatch and discard itself.
        epoch++;
        for (Load load : PENDING.values()) load.cancel();
        PENDING.clear();
        FAILED.clear();
        if (worker != null) {
            // shutdownNow interrupts the running decode and drops queued loads; cancel above has
            // already closed their streams.
            worker.shutdownNow();
            worker = null;
        }
        for (Entry entry : CACHE.values()) release(entry);
        CACHE.clear();
        used = 0L;
    }

    private static void report(Exception exception) {
        if (MainRegistry.logger != null)
            MainRegistry.logger.warn("[XF EARTH MAP] Prepared image tile unavailable: " + exception.getMessage());
    }

    /**
     * Deletes the GL texture and registers TextureUtil.field_111001_a under the entry's location,
     * so the slot name no longer points at the freed texture. It then frees the slot for reuse.
     */
    private static void release(Entry entry) {
        entry.texture.func_147631_c();
        Minecraft.func_71410_x().func_110434_K().func_110579_a(entry.location, TextureUtil.field_111001_a);
        SLOTS[entry.slot] = false;
    }

    private static final class Load implements Runnable {
        final String key;
        final InputStream stream;
        final int generation;
        final int width;
        final int height;
        volatile boolean cancelled;

        Load(String key, InputStream stream, int generation, int width, int height) {
            this.key = key;
            this.stream = stream;
            this.generation = generation;
            this.width = width;
            this.height = height;
        }

        /**
         * Closing the stream also makes a decode already in progress fail on its next read.
         */
        void cancel() {
            cancelled = true;
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }

        @Override public void run() {
            BufferedImage image = null;
            Exception failure = null;
            try {
                // A load cancelled before it starts skips decoding, but it still closes the stream
                // in finally and posts a callback.
                if (!cancelled) {
                    ImageInputStream imageInput = ImageIO.createImageInputStream(stream);
                    if (imageInput == null) throw new IOException("Cannot read prepared PNG tile");
                    ImageReader reader = null;
                    try {
                        Iterator<ImageReader> readers = ImageIO.getImageReaders(imageInput);
                        if (!readers.hasNext()) throw new IOException("Unsupported prepared PNG tile");
                        reader = readers.next();
                        reader.setInput(imageInput, true, true);
                        // Header dimensions are checked before pixels are read, so a tile of the
                        // wrong size fails without being decoded.
                        if (reader.getWidth(0) != width || reader.getHeight(0) != height)
                            throw new IOException("Invalid prepared tile dimensions");
                        image = reader.read(0);
                    } finally {
                        if (reader != null) reader.dispose();
                        imageInput.close();
                    }
                }
            } catch (Exception exception) {
                failure = exception;
            } finally {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }

            final BufferedImage decoded = image;
            final Exception decodeFailure = failure;
            // Texture upload and cache bookkeeping happen on the client thread
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override public void run() {
                    // A stale result is dropped without touching PENDING, because clear already
                    // emptied it.
                    if (cancelled || generation != epoch) {
                        if (decoded != null) decoded.flush();
                        return;
                    }
                    PENDING.remove(key);
                    if (decodeFailure != null || decoded == null) {
                        FAILED.add(key);
                        if (decodeFailure != null) report(decodeFailure);
                        if (decoded != null) decoded.flush();
                        return;
                    }
                    long requested = (long) width * height * 4L;
                    // Evicts least recently used entries until the new tile fits both limits. With
                    // 31 full tiles (8126464 bytes), a new full tile brings the total to exactly
                    // 8388608 and fits. With 32 entries, one entry is evicted first.
                    while ((used + requested > BUDGET || CACHE.size() >= SLOTS.length) && !CACHE.isEmpty()) {
                        Map.Entry<String, Entry> eldest = CACHE.entrySet().iterator().next();
                        release(eldest.getValue());
                        used -= eldest.getValue().bytes;
                        CACHE.remove(eldest.getKey());
                    }
                    // After eviction fewer than SLOTS.length entries remain, and each entry holds
                    // one slot, so this scan stops at a free slot.
                    int slot = 0;
                    while (SLOTS[slot]) slot++;
                    DynamicTexture texture = new DynamicTexture(decoded);
                    ResourceLocation location = new ResourceLocation("hfr", "earthmaps/cache/slot_" + slot);
                    Minecraft.func_71410_x().func_110434_K().func_110579_a(location, texture);
                    SLOTS[slot] = true;
                    CACHE.put(key, new Entry(location, texture, requested, slot));
                    used += requested;
                    decoded.flush();
                }
            });
        }
    }

    /**
     * bytes records what was charged to used, so eviction subtracts exactly what was added.
     */
    private static final class Entry {
        final ResourceLocation location;
        final DynamicTexture texture;
        final long bytes;
        final int slot;

        Entry(ResourceLocation location, DynamicTexture texture, long bytes, int slot) {
            this.location = location;
            this.texture = texture;
            this.bytes = bytes;
            this.slot = slot;
        }
    }
}
