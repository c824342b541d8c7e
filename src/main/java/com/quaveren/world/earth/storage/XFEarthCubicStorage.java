/*
 * Creates and opens the on-disk layout of an extended-height Earth world, and reads and writes its
 * columns through RegionLib's column/cube store, reached only by reflection through the nested
 * Driver. createNew lays out a fresh root (metadata, profile JSON, level.dat) before opening the
 * store for writing, while openExisting validates an existing root and opens it read-only. Each
 * column read or write first rechecks the closed flag, the profile bounds and the layout on disk.
 * All access to the shared store object is synchronized on the instance until close.
 */
package com.quaveren.world.earth.storage;

import com.google.gson.GsonBuilder;
import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.XFEarthProfileLoader;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.ModContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Optional;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Lifecycle wrapper around RegionLib's cube/column storage, reached through reflection.
 *
 * <p>Columns are written once and never overwritten; existing storage is opened read-only.</p>
 */
public final class XFEarthCubicStorage implements Closeable {
    private final File root;
    private final XFEarthProfile profile;
    /**
     * RegionLib store instance returned by the reflective create call; every load, save, flush and
     * close targets it.
     */
    private final Object storage;
    private final Driver driver;
    /**
     * True only for roots made by createNew; writeNewColumn rejects every write when false.
     */
    private final boolean writable;
    /**
     * Set once by close; check then refuses any further column access.
     */
    private boolean closed;

    /**
     * Opens the store on root through the Driver; a failure there surfaces as an IOException
     * before the instance exists.
     */
    private XFEarthCubicStorage(File root, XFEarthProfile profile, Driver d, boolean writable) throws IOException {
        this.root = root; this.profile = profile; this.driver = d; this.writable = writable;
        this.storage = d.call(d.create, null, root.toPath());
    }

    public static XFEarthCubicStorage createNew(File root, XFEarthProfile profile, NBTTagCompound levelSnapshot)
            throws IOException {
        // Profile checks come first, so a bad or ordinary-height profile fails before anything
        // touches the disk.
        profile.validate("1.7.10"); requireCubic(profile);
        if (!levelSnapshot.func_150297_b("Data", 10)) throw new IOException("A complete detached level.dat snapshot is required");
        // The Driver is built before any directory is created, so a missing or unsupported
        // RegionLib leaves no files behind.
        Driver d = new Driver();
        // createDirectory throws if root already exists, so createNew never reuses an existing
        // save folder.
        Files.createDirectory(root.toPath());
        XFEarthCubicStorage result = null;
        try {
            Files.createDirectory(new File(root, "data").toPath());
            XFEarthStorageIdentity.writeNew(XFEarthStorageIdentity.path(root), XFEarthStorageIdentity.savedData(
                XFEarthStorageIdentity.describe(profile)));
            NBTTagCompound h = new NBTTagCompound();
            // maxHeight is stored one past the top block; for example, maximumY 255 gives 256, and
            // validateLayout checks the same +1.
            h.func_74768_a("minHeight", profile.getMinimumY()); h.func_74768_a("maxHeight", profile.getMaximumY() + 1);
            h.func_74782_a("fillerBlocks", new NBTTagCompound());
            XFEarthStorageIdentity.writeNew(new File(root, "data/cubicChunksData.dat"),
                XFEarthStorageIdentity.savedData(h));
            // CREATE_NEW makes the profile write fail rather than replace an existing file.
            try (Writer w = new OutputStreamWriter(Files.newOutputStream(XFEarthProfileLoader.path(root).toPath(),
                    StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE), "UTF-8")) {
                new GsonBuilder().setPrettyPrinting().create().toJson(profile, w);
            }
            XFEarthStorageIdentity.writeNew(new File(root, "level.dat"), (NBTTagCompound) levelSnapshot.func_74737_b());
            result = new XFEarthCubicStorage(root, profile, d, true);
            // The layout check runs last, against everything written above plus whatever the store
            // itself created.
            XFEarthStorageIdentity.validateLayout(root, profile, true); return result;
        } catch (IOException | RuntimeException e) {
            // Only the store opened here is closed on failure; a close error is attached to the
            // original exception instead of replacing it.
            if (result != null) {
                try { result.close(); } catch (IOException closeFailure) { e.addSuppressed(closeFailure); }
            }
            throw e;
        }
    }

    public static XFEarthCubicStorage openExisting(File root) throws IOException {
        XFEarthProfile profile = XFEarthStorageIdentity.readProfile(root); requireCubic(profile);
        XFEarthStorageIdentity.validateLayout(root, profile, true);
        // Opened with writable false, so this instance can read columns but never write them.
        return new XFEarthCubicStorage(root, profile, new Driver(), false);
    }

    private static void requireCubic(XFEarthProfile profile) throws IOException {
        if (!profile.isExtendedHeight()) throw new IOException("Ordinary worlds must use ordinary Anvil storage");
    }

    public XFEarthProfile getProfile() { return profile; }

    /**
     * The closed state is checked before bounds, so a closed store reports closure even for
     * out-of-bounds columns.
     */
    private void check(int x, int z) throws IOException { if (closed) throw new IOException("Earth cube storage is closed"); if (!profile.getBounds().containsChunk(x, z)) throw new IOException("Column outside Earth profile bounds"); }

    private NBTTagCompound read(boolean cube, int x, int y, int z) throws IOException {
        Object pos = driver.position(cube, x, y, z);
        // The method is picked by cube or column location type; the result is treated as an
        // Optional of a ByteBuffer that is empty when nothing is saved at that position.
        Optional<?> bytes = (Optional<?>) driver.call(cube ? driver.load3d : driver.load2d, storage, pos, false);
        if (!bytes.isPresent()) return null;
        // duplicate gives an independent position and limit, so copying out the remaining bytes
        // leaves the returned buffer's position unchanged.
        ByteBuffer b = ((ByteBuffer) bytes.get()).duplicate(); byte[] data = new byte[b.remaining()]; b.get(data);
        try (InputStream in = new ByteArrayInputStream(data)) { return CompressedStreamTools.func_74796_a(in); }
    }

    public synchronized XFEarthColumnData readColumn(int x, int z) throws IOException {
        check(x, z); XFEarthStorageIdentity.validateLayout(root, profile, true);
        // The 2D column entry acts as the presence marker: with no entry the column was never
        // written and null is returned. The y of 0 is not used for 2D positions.
        NBTTagCompound top = read(false, x, 0, z); if (top == null) return null;
        XFEarthColumnData result = new XFEarthColumnData(profile, x, z); result.readColumn(top);
        // Cube indices are block Y shifted right by 4, which floors negatives: minimumY -64 and
        // maximumY 319 give cubes -4 through 19, 24 in all.
        for (int y = profile.getMinimumY() >> 4; y <= profile.getMaximumY() >> 4; y++) {
            NBTTagCompound cube = read(true, x, y, z);
            // Once the column entry exists, every cube in the range must exist too.
            if (cube == null) throw new IOException("Incomplete Earth native column: missing cube " + x + "," + y + "," + z);
            result.readCube(y, cube);
        }
        return result;
    }

    public synchronized void writeNewColumn(XFEarthColumnData column) throws IOException {
        int x = column.chunkX, z = column.chunkZ; check(x, z); if (!writable) throw new IOException("Existing Earth cube storage is open for inspection only");
        XFEarthStorageIdentity.validateLayout(root, profile, true);
        // The column must have been built for a profile whose identity matches this store's.
        XFEarthStorageIdentity.validate(XFEarthStorageIdentity.describe(column.getProfile()), profile);
        // Both checks run before any write, so neither a complete column nor cubes left over from
        // an interrupted write are ever replaced.
        if (read(false, x, 0, z) != null) throw new IOException("Refusing to overwrite an existing Earth column");
        for (int y = profile.getMinimumY() >> 4; y <= profile.getMaximumY() >> 4; y++) if (read(true, x, y, z) != null) throw new IOException("Refusing to overwrite an existing/partial Earth cube");
        // Cubes are saved before the column entry, so readColumn, which keys on that entry, sees
        // no column until all cubes are written; flush runs only after the last save.
        for (int y = profile.getMinimumY() >> 4; y <= profile.getMaximumY() >> 4; y++) write(true, x, y, z, column.cubeNbt(y));
        write(false, x, 0, z, column.columnNbt()); driver.call(driver.flush, storage);
    }

    private void write(boolean cube, int x, int y, int z, NBTTagCompound tag) throws IOException {
        // Serializes the tag through CompressedStreamTools and hands the bytes to the 2D or 3D
        // save method at the matching position.
        ByteArrayOutputStream out = new ByteArrayOutputStream(); CompressedStreamTools.func_74799_a(tag, out);
        driver.call(cube ? driver.save3d : driver.save2d, storage, driver.position(cube, x, y, z), ByteBuffer.wrap(out.toByteArray()));
    }

    /**
     * Only the first call closes the store; later calls do nothing.
     */
    @Override public synchronized void close() throws IOException { if (!closed) { closed = true; driver.call(driver.close, storage); } }

    /**
     * Resolves, once per storage instance, the RegionLib constructors and methods this class
     * needs, and turns reflective failures into IOExceptions.
     */
    private static final class Driver {
        final Constructor<?> pos2d;
        final Constructor<?> pos3d;
        final Method create;
        final Method load2d;
        final Method load3d;
        final Method save2d;
        final Method save3d;
        final Method flush;
        final Method close;

        Driver() throws IOException {
            // RegionLib is accepted only under one of these two exact version strings.
            ModContainer mod = Loader.instance().getIndexedModList().get("RegionLib");
            if (mod == null || (!"v0.1.0-GTNH".equals(mod.getVersion()) && !"0.1.0-GTNH".equals(mod.getVersion())))
                throw new IOException("Extended Earth preparation requires optional RegionLib v0.1.0-GTNH");
            // Fails if either of these mods is loaded, whatever RegionLib's state.
            if (Loader.isModLoaded("chunkapi") || Loader.isModLoaded("endlessids"))
                throw new IOException("Extended Earth base-section codec has no verified ChunkAPI/EndlessIDs storage adapter");
            try {
                ClassLoader loader = XFEarthCubicStorage.class.getClassLoader();
                // Classes are loaded with initialization through this class's loader; a missing
                // class or method, or a linkage failure, becomes a single IOException.
                Class<?> saveClass = Class.forName("cubicchunks.regionlib.impl.SaveCubeColumns", true, loader);
                Class<?> l2 = Class.forName("cubicchunks.regionlib.impl.EntryLocation2D", true, loader);
                Class<?> l3 = Class.forName("cubicchunks.regionlib.impl.EntryLocation3D", true, loader);
                pos2d = l2.getConstructor(int.class, int.class); pos3d = l3.getConstructor(int.class, int.class, int.class);
                // load is overloaded, so the 2D and 3D variants are told apart by their location
                // parameter type.
                create = saveClass.getMethod("create", Path.class); load2d = saveClass.getMethod("load", l2, boolean.class);
                load3d = saveClass.getMethod("load", l3, boolean.class);
                save2d = saveClass.getMethod("save2d", l2, ByteBuffer.class); save3d = saveClass.getMethod("save3d", l3, ByteBuffer.class);
                flush = saveClass.getMethod("flush"); close = saveClass.getMethod("close");
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new IOException("Pinned RegionLib storage API unavailable", e);
            }
        }

        Object position(boolean cube, int x, int y, int z) throws IOException {
            try { return cube ? pos3d.newInstance(x, y, z) : pos2d.newInstance(x, z); }
            catch (ReflectiveOperationException e) { throw new IOException("Cannot encode native cube position", e); }
        }

        /**
         * Unwraps failures thrown by the invoked method: an IOException or Error is rethrown
         * as-is, and anything else is wrapped with the method name. Access failures get a separate
         * message.
         */
        Object call(Method method, Object target, Object... args) throws IOException {
            try { return method.invoke(target, args); }
            catch (InvocationTargetException e) {
                Throwable cause = e.getCause(); if (cause instanceof IOException) throw (IOException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new IOException("Native RegionLib storage operation failed: " + method.getName(), cause);
            } catch (ReflectiveOperationException e) { throw new IOException("Native RegionLib API invocation failed", e); }
        }
    }
}
