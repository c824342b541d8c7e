/*
 * Fetches PNG wall-art images from the server by SHA-256 hex hash and keeps them as textures in a
 * bounded, least-recently-used cache. get answers from CACHE, or sends one request packet carrying
 * a fresh token and the dimension. accept gathers the numbered chunks of the reply and, once every
 * byte is in, hands the joined body to a one-thread decoder that checks hash and size. The result
 * goes back through func_152344_a and is uploaded only if the pending entry, render session and
 * world still match. tick must run regularly: it adopts the current world, performs requested
 * clears and expires requests older than 15 seconds.
 */
package com.quaveren.client.wallart;

import com.quaveren.client.render.ClientRenderSession;
import com.quaveren.client.render.TextureSlots;
import com.quaveren.main.MainRegistry;
import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.wallart.WallArtImageRequestPacket;
import com.quaveren.wallart.WallArtConstants;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

/**
 * Owns all remote image accounting on the client-thread. Remote bodies never
 * leave the decoder thread without a matching token, session, and world.
 */
public final class WallArtTextureCache {

    /**
     * Counts 4 bytes per pixel, so a 640x640 image costs 1,638,400 bytes and 40 of them fit in
     * 67,108,864, while 41 would not.
     */
    private static final long BUDGET = 64L * 1024 * 1024;
    /**
     * Caps both one image's declared size and the sum of chunk bytes held across all pending
     * requests at once.
     */
    private static final long ASSEMBLY_BUDGET = 8L * 1024 * 1024;
    private static final TextureSlots SLOTS = new TextureSlots("wall_art", 64);
    /**
     * Access order is on, so each get hit moves the entry to the end and the first key is the
     * least recently used one, which upload evicts first.
     */
    private static final LinkedHashMap<String, Entry> CACHE = new LinkedHashMap<String, Entry>(32, 0.75f, true);
    private static final Map<String, Pending> PENDING = new HashMap<String, Pending>();
    /**
     * One thread plus a queue of two means at most three decodes are running or waiting; a fourth
     * is rejected. The daemon thread does not keep the JVM alive.
     */
    private static final ThreadPoolExecutor WORKER = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(2), r -> {
                Thread t = new Thread(r, "XF wall art decoder");
                t.setDaemon(true);
                return t;
            });
    /**
     * Insertion-ordered map from hash to the earliest time it may be requested again, so the
     * oldest entry is the one dropped at the 256 cap.
     */
    private static final LinkedHashMap<String, Long> RETRY =
            new LinkedHashMap<String, Long>();
    private static long used;
    private static long assembled;
    private static long nextToken;
    /**
     * Set only by tick, so get sends no request until tick has adopted the current world.
     */
    private static World world;
    /**
     * Volatile so a flag raised by requestClear is seen by the other methods; get and accept
     * refuse work until tick performs the clear.
     */
    private static volatile boolean resetRequested;

    private WallArtTextureCache() {
    }

    public static int size() {
        return CACHE.size();
    }

    public static int pending() {
        return PENDING.size();
    }

    /**
     * Returns null on every miss; callers poll again, and a request goes out only when the world
     * matches, the hash is not already pending and fewer than 8 requests are open.
     */
    public static ResourceLocation get(String hash) {
        if (!WallArtConstants.validHash(hash) || resetRequested) {
            return null;
        }
        Entry entry = CACHE.get(hash);
        if (entry != null) {
            return SLOTS.location(entry.slot);
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e == null || mc.field_71441_e != world || PENDING.containsKey(hash)
                || PENDING.size() >= 8) {
            return null;
        }
        Long retry = RETRY.get(hash);
        if (retry != null && retry > System.currentTimeMillis()) {
            return null; // a miss must not request the same body every frame
        }
        if (RETRY.size() >= 256) {
            RETRY.remove(RETRY.keySet().iterator().next());
        }
        RETRY.put(hash, System.currentTimeMillis() + 15_000L);
        // Each request gets a new token, so chunks answering an earlier, dropped request for the
        // same hash fail the token check in accept.
        Pending request = new Pending(++nextToken, mc.field_71441_e.field_73011_w.field_76574_g);
        PENDING.put(hash, request);
        PacketDispatcher.wrapper.sendToServer(new WallArtImageRequestPacket(hash, request.token, request.dimension));
        return null;
    }

    public static void accept(String hash, long token, int dimension, int index, int total,
                              int full, byte[] bytes) {
        Pending pending = PENDING.get(hash);
        if (resetRequested || pending == null || pending.token != token || pending.dimension != dimension
                || pending.decoding || world != Minecraft.func_71410_x().field_71441_e
                || pending.session != ClientRenderSession.generation()) return;
        // Example: full 1000 and total 3 passes; index 3 with total 3, or total 1001 with full
        // 1000, is dropped without cancelling the request.
        if (full < 1 || full > ASSEMBLY_BUDGET || total < 1 || total > full
                || index < 0 || index >= total || bytes == null) return;
        // The first chunk fixes the part count and the full size; later chunks that disagree, or
        // repeat an index, are ignored.
        if (pending.parts == null) {
            pending.parts = new byte[total][];
            pending.full = full;
        }
        if (pending.parts.length != total || pending.full != full || pending.parts[index] != null) return;
        // Exceeding either budget cancels the whole request rather than only this chunk: with full
        // 1000, chunks of 400, 400 and 300 reach 1100 and drop it.
        if (assembled + bytes.length > ASSEMBLY_BUDGET || pending.received + bytes.length > full) {
            remove(hash, pending);
            return;
        }
        pending.parts[index] = bytes;
        pending.received += bytes.length;
        assembled += bytes.length;
        if (++pending.count != total) return;
        // Chunk sizes are not fixed, so only the byte total can prove the parts fill the body
        // exactly; the copy below relies on that.
        if (pending.received != full) {
            remove(hash, pending);
            return;
        }

        byte[] png = new byte[full];
        int offset = 0;
        for (byte[] part : pending.parts) {
            System.arraycopy(part, 0, png, offset, part.length);
            offset += part.length;
        }
        // The copied bytes leave the assembly accounting now, and received is zeroed so a later
        // remove cannot subtract them again.
        assembled -= pending.received;
        pending.received = 0;
        pending.parts = null;
        // Keeps further chunks for this hash out while the body is with the decoder.
        pending.decoding = true;
        try {
            WORKER.execute(() -> {
                BufferedImage decoded = null;
                try {
                    decoded = decode(hash, png);
                } catch (Exception e) {
                    MainRegistry.logger.warn("Could not decode wall art " + hash + ": " + e.getMessage());
                }
                BufferedImage image = decoded;
                Minecraft.func_71410_x().func_152344_a(() -> {
                    try {
                        // The entry may have been expired by tick or replaced by a newer request
                        // while the decode ran, so only the same Pending object may install the
                        // image.
                        if (PENDING.get(hash) != pending || resetRequested
                                || pending.session != ClientRenderSession.generation()
                                || world != Minecraft.func_71410_x().field_71441_e) return;
                        PENDING.remove(hash);
                        if (image != null) upload(hash, image);
                    } finally {
                        if (image != null) image.flush();
                    }
                });
            });
        } catch (RejectedExecutionException e) {
            // Queue full: the request is dropped, and the RETRY stamp set in get holds back a new
            // request for up to 15 seconds.
            remove(hash, pending);
        }
    }

    /**
     * Rejects the body unless its SHA-256, as lowercase hex, equals the requested hash; format and
     * size are then checked from the header before any pixels are read.
     */
    private static BufferedImage decode(String hash, byte[] png) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(png);
        StringBuilder actual = new StringBuilder(64);
        for (byte b : digest) {
            actual.append(String.format("%02x", b & 0xff));
        }
        if (!hash.equals(actual.toString())) {
            throw new IOException("Image hash mismatch");
        }
        try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(png))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) {
                throw new IOException("Unsupported image");
            }
            ImageReader reader = readers.next();
            try {
                // Seek-forward-only and metadata-ignoring input, so the reader only streams
                // through the bytes.
                reader.setInput(input, true, true);
                if (!"png".equalsIgnoreCase(reader.getFormatName())
                        || reader.getWidth(0) < 1 || reader.getWidth(0) > 640
                        || reader.getHeight(0) < 1 || reader.getHeight(0) > 640) {
                    throw new IOException("Invalid wall image dimensions");
                }
                return reader.read(0);
            } finally {
                reader.dispose();
            }
        }
    }

    /**
     * Evicts least-recently-used entries, returning their bytes and slots, until the new image
     * fits the budget and SLOTS.free reports a non-negative slot.
     */
    private static void upload(String hash, BufferedImage image) {
        long size = (long) image.getWidth() * image.getHeight() * 4L;
        while (used + size > BUDGET || SLOTS.free() < 0) {
            String oldest = CACHE.keySet().iterator().next();
            Entry evicted = CACHE.remove(oldest);
            used -= evicted.bytes;
            SLOTS.release(evicted.slot);
        }
        int slot = SLOTS.free();
        SLOTS.upload(slot, image);
        CACHE.put(hash, new Entry(slot, size));
        used += size;
    }

    /**
     * Gives back only the bytes still counted as received; after hand-off to the decoder that is
     * zero.
     */
    private static void remove(String hash, Pending pending) {
        PENDING.remove(hash);
        assembled -= pending.received;
    }

    public static void requestClear() {
        resetRequested = true;
    }

    /**
     * A pending entry that is already decoding also expires here; its callback then finds a
     * different or missing entry and discards the image.
     */
    public static void tick() {
        World current = Minecraft.func_71410_x().field_71441_e;
        if (resetRequested || world != current) {
            clear();
            world = current;
            resetRequested = false;
        }
        long now = System.currentTimeMillis();
        Iterator<Pending> iterator = PENDING.values().iterator();
        while (iterator.hasNext()) {
            Pending pending = iterator.next();
            if (now >= pending.expires) {
                assembled -= pending.received;
                iterator.remove();
            }
        }
    }

    /**
     * Drops queued decodes that have not started; a running one still completes, but its callback
     * fails the PENDING identity check.
     */
    public static void clear() {
        SLOTS.clear();
        CACHE.clear();
        PENDING.clear();
        RETRY.clear();
        WORKER.getQueue().clear();
        assembled = 0;
        used = 0;
    }

    /**
     * One open request. parts, full, received and count track chunk assembly; session and expires
     * are fixed when the request is made.
     */
    private static final class Pending {
        final long token;
        final long session = ClientRenderSession.generation();
        final long expires = System.currentTimeMillis() + 15_000L;
        final int dimension;
        byte[][] parts;
        int full;
        int received;
        int count;
        boolean decoding;

        Pending(long token, int dimension) {
            this.token = token;
            this.dimension = dimension;
        }
    }

    private static final class Entry {
        final int slot;
        final long bytes;

        Entry(int slot, long bytes) {
            this.slot = slot;
            this.bytes = bytes;
        }
    }
}
