/*
 * Reaches into JourneyMap's client classes by reflection so a background can be painted into its
 * 512x512 region images and then written to disk. The constructor resolves every class, method and
 * private field once, so a missing member fails there rather than midway through painting. Callers
 * get a Tile from load and pass it to apply, persist and release. Those three take the image
 * holder's own writeLock, and apply also holds the texture's image lock while it reads and
 * replaces the image.
 */
package com.quaveren.client.journeymap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.concurrent.locks.ReentrantLock;

import net.minecraft.client.Minecraft;

/**
 * Reflective access to JourneyMap's region image internals.
 */
final class JourneyMapEarthBridge {

    /**
     * JourneyMap singletons fetched once in the constructor; the reflective calls below are
     * invoked on them.
     */
    private final Object client;
    private final Object cache;
    private final Object lodRegistry;

    /**
     * Reflective handles into the client, file handler, region coordinate, map type, cache,
     * holder, texture and level-of-detail registry classes.
     */
    private final Method started, worldId, worldDir, region, day, night;
    private final Method imageSet, holder, existingHolder, getImage, getTexture, setImage;
    private final Method lockImage, unlockImage, invalidate, write, imageFile, isBound, clear;

    /**
     * Private state of the holder and texture, made accessible so it can be read and overwritten
     * directly.
     */
    private final Field writeLock;
    private final Field dirty;
    private final Field blank;
    private final Field imagePath;
    private final Field lastBound;
    private final Field partialUpdate;

    /**
     * Eager resolution means a renamed or removed JourneyMap member throws here. setImage is
     * looked up with getDeclaredMethod and made accessible because it need not be public.
     */
    JourneyMapEarthBridge() throws Exception {
        Class<?> clientClass = type("JourneymapClient");
        Class<?> fileHandlerClass = type("io.FileHandler");
        Class<?> regionCoordClass = type("model.region.RegionCoord");
        Class<?> mapTypeClass = type("model.map.MapType");
        Class<?> cacheClass = type("model.region.RegionImageCache");
        Class<?> regionImageSetClass = type("model.region.RegionImageSet");
        Class<?> imageHolderClass = type("model.region.ImageHolder");
        Class<?> textureClass = type("texture.RegionTexture");
        Class<?> lodRegistryClass = type("model.region.LodChainRegistry");

        client = clientClass.getMethod("getInstance").invoke(null);
        cache = cacheClass.getField("INSTANCE").get(null);
        lodRegistry = lodRegistryClass.getField("INSTANCE").get(null);

        started = clientClass.getMethod("started");
        worldId = clientClass.getMethod("getCurrentWorldId");
        worldDir = fileHandlerClass.getMethod("getJMWorldDir", Minecraft.class);
        region = regionCoordClass.getMethod("fromRegionPos", File.class, int.class, int.class, int.class);
        day = mapTypeClass.getMethod("day", int.class);
        night = mapTypeClass.getMethod("night", int.class);
        imageSet = cacheClass.getMethod("getRegionImageSet", regionCoordClass);
        holder = regionImageSetClass.getMethod("getHolder", mapTypeClass);
        existingHolder = regionImageSetClass.getMethod("getExistingHolder", mapTypeClass);
        getImage = imageHolderClass.getMethod("getImage");
        getTexture = imageHolderClass.getMethod("getTexture");
        setImage = imageHolderClass.getDeclaredMethod("setImage", BufferedImage.class);
        setImage.setAccessible(true);
        lockImage = textureClass.getMethod("lockImage");
        unlockImage = textureClass.getMethod("unlockImage");
        invalidate = lodRegistryClass.getMethod("invalidate", mapTypeClass, int.class, int.class, File.class);
        write = imageHolderClass.getMethod("writeNextIO");
        imageFile = type("io.RegionImageHandler").getMethod("getRegionImageFile", regionCoordClass, mapTypeClass);
        isBound = textureClass.getMethod("isBound");
        clear = imageHolderClass.getMethod("clear");

        writeLock = field(imageHolderClass, "writeLock");
        dirty = field(imageHolderClass, "dirty");
        blank = field(imageHolderClass, "blank");
        imagePath = field(imageHolderClass, "imagePath");
        lastBound = field(textureClass, "lastBound");
        partialUpdate = field(imageHolderClass, "partialUpdate");
    }

    private static Class<?> type(String name)
            throws ClassNotFoundException {
        return Class.forName("journeymap.client." + name);
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, not inherited ones.
     */
    private static Field field(Class<?> type, String name)
            throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Returns null while JourneyMap reports it has not started, so callers must handle a null
     * directory.
     */
    File currentDirectory() throws Exception {
        return Boolean.TRUE.equals(started.invoke(client))
                ? (File) worldDir.invoke(null, Minecraft.func_71410_x())
                : null;
    }

    /**
     * String.valueOf turns a null id into the text "null" instead of throwing.
     */
    String currentId() throws Exception {
        return String.valueOf(worldId.invoke(client));
    }

    /**
     * Resolves the region file without touching the image cache. The coordinate factory takes x
     * and z before dimension, unlike this method's parameters.
     */
    File path(File directory, int dimension, int x, int z, boolean isNight)
            throws Exception {
        return (File) imageFile.invoke(
                null,
                region.invoke(null, directory, x, z, dimension),
                (isNight ? night : day).invoke(null, dimension));
    }

    Tile load(File directory, int dimension, int x, int z, boolean isNight)
            throws Exception {
        Object coord = region.invoke(null, directory, x, z, dimension);
        Object map = (isNight ? night : day).invoke(null, dimension);
        // getRegionImageSet and getHolder fetch the cached set and holder for this region and map
        // type.
        Object set = imageSet.invoke(cache, coord);
        Object image = holder.invoke(set, map);
        Path path = (Path) imagePath.get(image);
        // An existing file that loaded as blank could not be read; never overwrite it.
        if (path.toFile().isFile() && blank.getBoolean(image)) {
            throw new IOException("Refusing to replace unreadable JourneyMap region " + path);
        }
        return new Tile(set, map, image, x, z, path);
    }

    /**
     * Paints the background into every 16x16 block of the live region image that is empty or still
     * shows previously painted pixels, recording the painted pixels in {@code ownership}. Returns
     * false if the holder is currently locked by another writer.
     */
    boolean apply(Tile tile,
            BufferedImage background,
            BufferedImage previous,
            BufferedImage pending,
            BufferedImage ownership,
            boolean publish)
            throws Exception {
        // Identity check: if the cache now holds a different holder for this map type, painting
        // would go into a detached image, so the call fails instead.
        if (existingHolder.invoke(tile.set, tile.map) != tile.image) {
            throw new IOException("JourneyMap evicted the pending region " + tile.path);
        }
        ReentrantLock mutex = (ReentrantLock) writeLock.get(tile.image);
        // tryLock makes a busy holder return false at once rather than block, leaving the retry to
        // the caller.
        if (!mutex.tryLock()) {
            return false;
        }
        try {
            Object texture = getTexture.invoke(tile.image);
            // The texture's image lock is held while the live image is read and replaced, and the
            // finally block releases it even when a check below throws.
            lockImage.invoke(texture);
            try {
                BufferedImage live = (BufferedImage) getImage.invoke(tile.image);
                if (live == null || live.getWidth() != 512 || live.getHeight() != 512) {
                    throw new IOException("Invalid JourneyMap region dimensions: " + tile.path);
                }
                // merged starts as a full copy of the live pixels, so the live image is never
                // edited in place. With publish false only ownership is written.
                BufferedImage merged = publish ? new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB) : null;
                if (publish) {
                    merged.setRGB(0, 0, 512, 512, live.getRGB(0, 0, 512, 512, null, 0, 512), 0, 512);
                }
                // Steps over the 32x32 grid of 16-pixel blocks; 512 divides evenly by 16.
                for (int z = 0; z < 512; z += 16) {
                    for (int x = 0; x < 512; x += 16) {
                        // A block is repainted when fully transparent or when it still equals
                        // exactly what the previous or pending images hold there, so a block
                        // JourneyMap has drawn over since keeps its content.
                        boolean replace = empty(live, x, z)
                                || matches(live, previous, x, z)
                                || matches(live, pending, x, z);
                        for (int dz = 0; dz < 16; dz++) {
                            for (int dx = 0; dx < 16; dx++) {
                                // Kept blocks get 0 in ownership, and an all-zero block can never
                                // satisfy matches, so such a block is not later mistaken for
                                // painted pixels.
                                int color = replace ? background.getRGB(x + dx, z + dz) : 0;
                                if (replace && publish) {
                                    merged.setRGB(x + dx, z + dz, color);
                                }
                                ownership.setRGB(x + dx, z + dz, color);
                            }
                        }
                    }
                }
                if (!publish) {
                    return true;
                }
                // Clearing blank and setting dirty marks the image as needing a write; persist
                // later relies on dirty being cleared by that write.
                blank.setBoolean(tile.image, false);
                dirty.setBoolean(tile.image, true);
                // Forces the texture to be re-uploaded on the next bind.
                lastBound.setLong(texture, 0L);
                // Swaps the merged copy in as the holder's image.
                setImage.invoke(tile.image, merged);
                return true;
            } finally {
                unlockImage.invoke(texture);
            }
        } finally {
            mutex.unlock();
        }
    }

    /**
     * Empty means all 256 pixels have alpha 0; for example 0x00FFFFFF counts as empty even though
     * its colour bits are set.
     */
    private static boolean empty(BufferedImage image, int x, int z) {
        for (int dz = 0; dz < 16; dz++) {
            for (int dx = 0; dx < 16; dx++) {
                if (image.getRGB(x + dx, z + dz) >>> 24 != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True if the 16x16 block equals {@code owned} exactly and {@code owned} has at least one
     * non-transparent pixel there.
     */
    private static boolean matches(BufferedImage live, BufferedImage owned, int x, int z) {
        // A null owned image means nothing has been painted there, so no block can match it.
        if (owned == null) {
            return false;
        }
        boolean any = false;
        for (int dz = 0; dz < 16; dz++) {
            for (int dx = 0; dx < 16; dx++) {
                int color = owned.getRGB(x + dx, z + dz);
                any |= color >>> 24 != 0;
                if (color != live.getRGB(x + dx, z + dz)) {
                    return false;
                }
            }
        }
        return any;
    }

    /**
     * Unlike apply, waits for the writeLock, though an interrupt aborts the wait. Success is
     * judged afterwards: if the holder is still dirty or no file exists at the path, it throws.
     */
    void persist(Tile tile) throws Exception {
        ReentrantLock mutex = (ReentrantLock) writeLock.get(tile.image);
        mutex.lockInterruptibly();
        try {
            // Invalidates the registry's entry for this map type and region, passing the directory
            // that holds the region file, before the image is written.
            invalidate.invoke(lodRegistry, tile.map, tile.x, tile.z, tile.path.getParent().toFile());
            write.invoke(tile.image);
            if (dirty.getBoolean(tile.image) || !tile.path.toFile().isFile()) {
                throw new IOException("JourneyMap could not persist " + tile.path);
            }
        } finally {
            mutex.unlock();
        }
    }

    /**
     * Drops the in-memory image only when it has no unwritten changes, no partial update and an
     * unbound texture. A busy lock skips the release silently.
     */
    void release(Tile tile) throws Exception {
        ReentrantLock mutex = (ReentrantLock) writeLock.get(tile.image);
        if (!mutex.tryLock()) {
            return;
        }
        try {
            if (!dirty.getBoolean(tile.image)
                    && !partialUpdate.getBoolean(tile.image)
                    && !Boolean.TRUE.equals(isBound.invoke(getTexture.invoke(tile.image)))) {
                clear.invoke(tile.image);
            }
        } finally {
            mutex.unlock();
        }
    }

    /**
     * Pairs the cached set, map type and holder with region coordinates and file path; apply
     * compares the set's current holder against image.
     */
    static final class Tile {

        final Object set;
        final Object map;
        final Object image;
        final int x;
        final int z;
        final Path path;

        Tile(Object set, Object map, Object image, int x, int z, Path path) {
            this.set = set;
            this.map = map;
            this.image = image;
            this.x = x;
            this.z = z;
            this.path = path;
        }
    }
}
