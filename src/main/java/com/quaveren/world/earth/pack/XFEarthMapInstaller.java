/*
 * Installs a verified Earth map archive as a new save folder, building it in a sibling temporary
 * directory and renaming that into place only at the end. install() refuses an existing target and
 * clears a leftover temporary directory only when it carries the partial-install marker. It then
 * verifies, extracts, patches level.dat from the archive's template, writes an install record and
 * drops the marker before the final rename. Any exception, including cancellation raised as
 * InterruptedIOException, deletes the temporary directory.
 */
package com.quaveren.world.earth.pack;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

/** Atomic, cancellable extraction of a verified Earth map archive into a new save. */
public final class XFEarthMapInstaller {

    public interface Cancellation { boolean cancelled(); }
    public interface Progress { void update(String stage, String path, long filesDone, long filesTotal, long bytesDone, long bytesTotal); }
    /**
     * Values copied into level.dat's Data compound by patchLevel.
     */
    public static final class Settings {
        public String levelName, generatorOptions;
        public long seed;
        public int gameType;
        public boolean hardcore, structures, commands, bonusChest;
    }

    public File install(File archive, XFEarthMapPack pack, File saves, String folder,
            Settings settings, Cancellation cancel, Progress progress) throws IOException {
        final File target = new File(saves, folder), temp = new File(saves, folder + ".xfearth-installing");
        if (target.exists()) throw new IOException("Existing save will not be overwritten: " + target);
        // Only a directory carrying the marker file written below is deleted; any other directory
        // at that path stops the install.
        if (temp.exists()) {
            final File marker = new File(temp, ".xfearth-partial");
            if (!marker.isFile()) throw new IOException("Temporary directory exists and is not a proven Earth partial install: " + temp);
            delete(temp);
        }
        if (!temp.mkdirs()) throw new IOException("Cannot create temporary save");
        new File(temp, ".xfearth-partial").createNewFile();
        boolean ok = false;
        try {
            // Verification runs after the temporary directory exists, so a failed check is also
            // cleaned up by the finally block.
            final XFEarthMapManifest m = XFEarthMapVerifier.verify(archive, pack.archiveSha256);
            check(cancel);
            extract(archive, temp, m, cancel, progress);
            patchLevel(new File(temp, "template-level.dat"), new File(temp, "level.dat"), settings);
            new File(temp, "template-level.dat").delete();
            writeInstall(temp, pack);
            // The marker is removed just before the rename, so an interrupted run before this
            // point leaves a directory that the next install may delete.
            new File(temp, ".xfearth-partial").delete();
            if (!temp.renameTo(target)) throw new IOException("Could not atomically finalize Earth save");
            ok = true;
            return target;
        } finally {
            if (!ok) delete(temp);
        }
    }

    private static void extract(File archive, File root, XFEarthMapManifest m, Cancellation c, Progress p)
            throws IOException {
        // Entries are copied in archive order and the manifest entry is skipped, so the files-done
        // count excludes it while the files total comes from the manifest.
        final ZipFile z = new ZipFile(archive); long done = 0; int files = 0;
        try {
            Enumeration<? extends ZipEntry> es = z.entries();
            while (es.hasMoreElements()) {
                check(c); final ZipEntry e = es.nextElement(); final String path = XFEarthMapVerifier.sanitizePath(e.getName());
                if ("earth-map-pack.json".equals(path)) continue;
                final File out = new File(root, path);
                // The trailing separator makes the prefix test exact, so a sibling such as
                // root-other does not count as inside root.
                final String base = root.getCanonicalPath() + File.separator;
                if (!out.getCanonicalPath().startsWith(base)) throw new IOException("Archive escaped destination");
                if (e.isDirectory()) { out.mkdirs(); continue; }
                out.getParentFile().mkdirs(); final InputStream in = z.getInputStream(e); final OutputStream os = new FileOutputStream(out);
                // Sizes are counted from bytes actually read, not from entry headers; the
                // per-entry and running totals are checked against the verifier limits before each
                // write, and cancellation is checked for every 64 KiB chunk.
                try { final byte[] b = new byte[65536]; long entry = 0; int n; while ((n = in.read(b)) != -1) { check(c); entry += n; done += n;
                    if (entry > XFEarthMapVerifier.MAX_FILE || done > XFEarthMapVerifier.MAX_TOTAL) throw new IOException("Extraction size limit exceeded");
                    os.write(b, 0, n); } } finally { try { in.close(); } finally { os.close(); } }
                files++; if (p != null) p.update("Extracting map data", path, files, m.files.size(), done, m.installedSize);
            }
        } finally { z.close(); }
    }

    /**
     * Reads the template as compressed NBT, removes its Player compound, overwrites Data tags from
     * Settings, sets generator earthmap version 0, and resets time, weather timers and size.
     * Output is written to a .tmp file first, and an existing output is deleted so the rename
     * target is free.
     */
    public static void patchLevel(File template, File output, Settings s) throws IOException {
        final NBTTagCompound root = CompressedStreamTools.func_74796_a(new FileInputStream(template)), d = root.func_74775_l("Data");
        d.func_82580_o("Player");
        d.func_74778_a("LevelName", s.levelName); d.func_74772_a("RandomSeed", s.seed); d.func_74768_a("GameType", s.gameType);
        d.func_74757_a("hardcore", s.hardcore); d.func_74757_a("allowCommands", s.commands); d.func_74757_a("MapFeatures", s.structures);
        d.func_74778_a("generatorName", "earthmap"); d.func_74768_a("generatorVersion", 0); d.func_74778_a("generatorOptions", s.generatorOptions);
        d.func_74757_a("bonusChest", s.bonusChest); d.func_74772_a("Time", 0L); d.func_74772_a("DayTime", 0L); d.func_74757_a("raining", false);
        d.func_74757_a("thundering", false); d.func_74768_a("rainTime", 0); d.func_74768_a("thunderTime", 0);
        d.func_74772_a("LastPlayed", System.currentTimeMillis()); d.func_74772_a("SizeOnDisk", 0L);
        final File tmp = new File(output.getPath() + ".tmp"); final FileOutputStream out = new FileOutputStream(tmp);
        try { CompressedStreamTools.func_74799_a(root, out); } finally { out.close(); }
        if (output.exists() && !output.delete()) throw new IOException("Cannot replace level.dat");
        if (!tmp.renameTo(output)) throw new IOException("Cannot atomically write level.dat");
    }

    /**
     * Gson writes the map in insertion order, so the keys appear as formatVersion, packId,
     * packVersion, archiveSha256, installedAt, populationMode.
     */
    private static void writeInstall(File root, XFEarthMapPack p) throws IOException {
        final Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("formatVersion", Integer.valueOf(1)); record.put("packId", p.manifest.id); record.put("packVersion", p.manifest.version);
        record.put("archiveSha256", p.archiveSha256); record.put("installedAt", Long.valueOf(System.currentTimeMillis()));
        record.put("populationMode", p.manifest.populationMode);
        final Writer w = new OutputStreamWriter(new FileOutputStream(new File(root, "xfearth-install.json")), "UTF-8");
        try { new Gson().toJson(record, w); } finally { w.close(); }
    }
    /**
     * A null Cancellation never cancels.
     */
    private static void check(Cancellation c) throws IOException { if (c != null && c.cancelled()) throw new InterruptedIOException("Earth installation cancelled"); }
    /**
     * Deletes depth-first; a missing path is a no-op, and any entry that cannot be removed aborts
     * with an IOException.
     */
    private static void delete(File f) throws IOException {
        if (!f.exists()) return; if (f.isDirectory()) { File[] cs = f.listFiles(); if (cs != null) for (File c : cs) delete(c); }
        if (!f.delete()) throw new IOException("Cannot remove " + f);
    }
}
