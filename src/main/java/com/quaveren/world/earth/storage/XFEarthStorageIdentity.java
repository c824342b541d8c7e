/*
 * Describes, records and checks the identity of an Earth save: format version, dimension, height
 * implementation with its version, and Y range. The static helpers lay out and validate files
 * under a save root; describe builds the identity tag that writeNew stores, and validate compares
 * it back against a profile. validateLayout also checks that the Anvil or cubic storage markers
 * match the profile's height mode. preflight runs these checks on a save before the server or
 * client opens it, while attach registers an instance on the server overworld so the identity is
 * also saved as world data.
 */
package com.quaveren.world.earth.storage;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.XFEarthProfileLoader;

import cpw.mods.fml.common.Loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;
import net.minecraft.world.WorldSavedData;
import net.minecraft.world.storage.SaveFormatOld;

/**
 * Saved storage identity of an Earth world: format, dimension, height implementation and height range.
 *
 * <p>An existing identity is only validated against the profile, never rewritten.</p>
 */
public final class XFEarthStorageIdentity extends WorldSavedData {
    public static final String DATA_NAME = "xenoearth_storage";
    public static final String CUBIC = "cubicchunks1710";
    public static final String CUBIC_VERSION = "v0.1.23-alpha-pre";
    public static final String ANVIL = "vanilla-anvil";

    /**
     * Tag written out by func_76187_b; null until attach sets it or func_76184_a receives one.
     */
    private NBTTagCompound identity;

    public XFEarthStorageIdentity(String name) { super(name); }

    /**
     * formatVersion and dimension are fixed at 1 and 0, and validate accepts only those values.
     */
    public static NBTTagCompound describe(XFEarthProfile profile) {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("formatVersion", 1);
        tag.func_74768_a("dimension", 0);
        tag.func_74778_a("implementation", profile.getHeightImplementation());
        tag.func_74778_a("implementationVersion", profile.getHeightImplementationVersion());
        tag.func_74768_a("minimumY", profile.getMinimumY());
        tag.func_74768_a("maximumY", profile.getMaximumY());
        return tag;
    }

    public static File path(File root) { return new File(root, "data/xenoearth_storage.dat"); }
    public static NBTTagCompound read(File file) throws IOException { try (InputStream in = new FileInputStream(file)) { return CompressedStreamTools.func_74796_a(in); } }
    /**
     * CREATE_NEW makes this throw if the file exists, so no file written here is ever replaced.
     */
    public static void writeNew(File file, NBTTagCompound tag) throws IOException {
        try (OutputStream out = Files.newOutputStream(file.toPath(), StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)) { CompressedStreamTools.func_74799_a(tag, out); }
    }

    /**
     * Nests the tag under a data key; readers such as validateLayout look it up under that key.
     */
    public static NBTTagCompound savedData(NBTTagCompound data) { NBTTagCompound root = new NBTTagCompound(); root.func_74782_a("data", data); return root; }

    public static void validate(NBTTagCompound tag, XFEarthProfile profile) throws IOException {
        // Each numeric field must be present with the expected tag type before any values are
        // compared.
        for (String k : new String[]{"formatVersion", "dimension", "minimumY", "maximumY"})
            if (!tag.func_150297_b(k, 3)) throw new IOException("Missing/incompatible Earth storage identity field: " + k);
        // Any disagreement fails outright; nothing is rewritten to match the profile.
        if (!tag.func_150297_b("implementation", 8) || !tag.func_150297_b("implementationVersion", 8)
            || tag.func_74762_e("formatVersion") != 1 || tag.func_74762_e("dimension") != 0
            || !profile.getHeightImplementation().equals(tag.func_74779_i("implementation"))
            || !profile.getHeightImplementationVersion().equals(tag.func_74779_i("implementationVersion"))
            || profile.getMinimumY() != tag.func_74762_e("minimumY")
            || profile.getMaximumY() != tag.func_74762_e("maximumY"))
            throw new IOException("Earth storage identity/version/range disagrees with the profile; conversion is not supported");
    }

    public static XFEarthProfile readProfile(File root) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(XFEarthProfileLoader.path(root)), "UTF-8")) {
            // Gson returns null for an empty file, which is reported here as a missing profile.
            // IllegalArgumentException and JSON parse errors are both rethrown as IOException.
            XFEarthProfile profile = new Gson().fromJson(r, XFEarthProfile.class);
            if (profile == null) throw new IOException("Missing Earth profile");
            profile.validate("1.7.10");
            return profile;
        } catch (IllegalArgumentException | JsonParseException e) { throw new IOException("Invalid Earth storage profile", e); }
    }

    /** Checks the server's save directory for Earth storage before it is opened. */
    public static void preflight(MinecraftServer server) throws IOException {
        if (!(server.func_71254_M() instanceof SaveFormatOld)) throw new IOException("Cannot locate the save root for Earth storage preflight");
        // The save root is the save format's directory joined with the server's folder name.
        preflightRoot(new File(((SaveFormatOld) server.func_71254_M()).field_75808_a, server.func_71270_I()));
    }

    /** Checks a local save folder under the game directory's "saves". */
    public static void preflightClient(File gameDirectory, String folderName) throws IOException {
        preflightRoot(new File(new File(gameDirectory, "saves"), folderName));
    }

    private static void preflightRoot(File root) throws IOException {
        // Any one of the identity file, the profile file or a cubic marker means the folder may be
        // an Earth save; with none of them the folder is left alone.
        boolean identity = path(root).exists(), profile = XFEarthProfileLoader.exists(root);
        boolean cube = new File(root, "region2d").exists() || new File(root, "region3d").exists() || new File(root, "data/cubicChunksData.dat").exists();
        if (!identity && !profile && !cube) return;
        File level = new File(root, "level.dat");
        // A save counts as Earth if it has the identity file, if level.dat names the earthmap
        // generator, or if a profile sits beside cubic markers.
        boolean earth = identity || (level.isFile() && "earthmap".equals(read(level).func_74775_l("Data").func_74779_i("generatorName")))
            || profile && cube;
        // An unreadable profile alone does not mark the save as an Earth world.
        if (!earth && profile) try { earth = readProfile(root).isExtendedHeight(); } catch (IOException ignored) { return; }
        if (!earth) return;
        // Unlike the probe above, a profile that fails to read here aborts preflight with the
        // error. requireIdentity is false, yet an extended profile still demands the identity
        // file.
        XFEarthProfile p = readProfile(root); validateLayout(root, p, false);
        p.requireGameplayHeight();
        // Any Earth save, ordinary or extended, is refused while the cubicchunks mod is loaded.
        if (Loader.isModLoaded("cubicchunks")) throw new IOException(
            "CubicChunks1710 " + XFEarthStorageIdentity.CUBIC_VERSION
            + " replaces providers/storage and spawning globally; Earth-only Anvil/cubic"
            + " isolation and the native Earth cube generator are unsupported; ordinary Earth"
            + " requires its existing Anvil path");
    }

    public static void validateLayout(File root, XFEarthProfile profile, boolean requireIdentity) throws IOException {
        File identityFile = path(root);
        // Without an identity file, only an ordinary profile passes, and only when requireIdentity
        // is false.
        if (identityFile.exists()) validate(read(identityFile).func_74775_l("data"), profile);
        else if (requireIdentity || profile.isExtendedHeight()) {
            throw new IOException("Earth storage identity is required before opening extended storage");
        }
        boolean cubic = new File(root, "region2d").exists() || new File(root, "region3d").exists()
                || new File(root, "data/cubicChunksData.dat").exists();
        File level = new File(root, "level.dat");
        // An isCubicWorld flag in level.dat counts as a cubic marker even when no cubic files are
        // present.
        if (level.isFile() && read(level).func_74775_l("Data").func_74767_n("isCubicWorld")) cubic = true;
        if (!profile.isExtendedHeight()) { if (cubic) throw new IOException("Cubic storage cannot be opened as ordinary Anvil; no silent conversion"); }
        else {
            // Extended storage must be purely cubic: any Anvil region folder fails, and both
            // native folders must be directories.
            if (new File(root, "region").exists()) throw new IOException("Mixed Anvil/cube Earth storage is not supported");
            if (!new File(root, "region2d").isDirectory() || !new File(root, "region3d").isDirectory())
                throw new IOException("Extended Earth storage requires native region2d and region3d directories");
            // The stored maxHeight is exclusive, so maximumY 255 must match 256, as createNew
            // writes it.
            NBTTagCompound h = read(new File(root, "data/cubicChunksData.dat")).func_74775_l("data");
                if (!h.func_150297_b("minHeight",3)||!h.func_150297_b("maxHeight",3)
                    ||h.func_74762_e("minHeight")!=profile.getMinimumY()
                    ||h.func_74762_e("maxHeight")!=profile.getMaximumY()+1)
                    throw new IOException("Native cubic height metadata disagrees with Earth storage identity");
        }
    }

    public static void writePreparedIdentity(File root, XFEarthProfile profile) throws IOException {
        // Reuses an existing data directory; a failed mkdir is an error.
        File data = new File(root, "data"); if (!data.isDirectory() && !data.mkdir()) throw new IOException("Cannot create Earth metadata directory");
        // An existing identity is validated, never overwritten.
        File file = path(root); if (file.exists()) validate(read(file).func_74775_l("data"), profile);
        else writeNew(file, savedData(describe(profile)));
    }

    public static void attach(World world, XFEarthProfile profile) throws IOException {
        // Refused with the overworld message unless both tests pass.
        if (world.field_72995_K || world.field_73011_w.field_76574_g != 0) throw new IOException("Earth storage identity belongs to the server overworld");
        // The layout is checked against the world's own save directory before anything is
        // registered.
        validateLayout(world.func_72860_G().func_75765_b(), profile, false);
        profile.requireGameplayHeight(); XFEarthStorageIdentity data = new XFEarthStorageIdentity(DATA_NAME);
        // identity is set before registration, so func_76187_b never sees null for this instance.
        data.identity = describe(profile); world.perWorldStorage.func_75745_a(DATA_NAME, data); data.func_76185_a();
    }

    /**
     * Keeps the received tag as the identity, cast back to a compound.
     */
    @Override public void func_76184_a(NBTTagCompound tag) { identity = (NBTTagCompound) tag.func_74737_b(); }
    @Override public void func_76187_b(NBTTagCompound tag) {
        // An instance created by name only and never given a tag cannot be written.
        if (identity == null) throw new IllegalStateException("Uninitialized Earth storage identity");
        // Adds each top-level key of identity, passed through func_74737_b, into the given tag.
        for (String k : identity.func_150296_c()) tag.func_74782_a(k, identity.func_74781_a(k).func_74737_b());
    }
}
