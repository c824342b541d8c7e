package com.quaveren.world.earth.pack;

import com.google.gson.Gson;
import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.storage.XFEarthStorageIdentity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.nbt.CompressedStreamTools;

public final class XFEarthMapVerifier {
    public static final int MAX_ENTRIES = 1_000_000;
    public static final int MAX_PATH = 512;
    public static final long MAX_FILE = 8L * 1024 * 1024 * 1024;
    public static final long MAX_TOTAL = 128L * 1024 * 1024 * 1024;
    private static final Set<String> FORBIDDEN = new HashSet<String>(Arrays.asList("session.lock", "level.dat_old", "uid.dat"));

    private XFEarthMapVerifier() {}

    /** Reject unsafe paths and normalize separators. */
    public static String sanitizePath(String raw) {
        if (raw == null || raw.length() == 0 || raw.length() > MAX_PATH || raw.indexOf('\u0000') >= 0) bad("invalid path");
        String p = raw.replace('\\', '/');
        if (p.startsWith("/") || p.startsWith("//") || p.matches("^[A-Za-z]:.*")) bad("absolute path: " + raw);
        StringBuilder out = new StringBuilder();
        for (String part : p.split("/")) {
            if (part.length() == 0 || ".".equals(part)) continue;
            if ("..".equals(part)) bad("traversal: " + raw);
            if (out.length() > 0) out.append('/');
            out.append(part);
        }
        p = out.toString();
        String low = p.toLowerCase(Locale.ROOT);
        String top = low.contains("/") ? low.substring(0, low.indexOf('/')) : low;
        if (FORBIDDEN.contains(low) || Arrays.asList("playerdata", "players", "stats", "advancements", "crash-reports", "logs").contains(top))
            bad("forbidden save data: " + raw);
        if (low.matches(".*\\.(exe|dll|so|dylib|bat|cmd|com|scr|jar|class|ps1|sh)$"))
            bad("executable entry: " + raw);
        return p;
    }

    public static XFEarthMapManifest verify(File archive) throws IOException {
        return verify(archive, null);
    }

    /** Full secure read-only verification. It never mutates the ZIP or enters extraction. */
    public static XFEarthMapManifest verify(File archive, String expectedArchiveHash) throws IOException {
        if (expectedArchiveHash != null && !expectedArchiveHash.equalsIgnoreCase(sha256(archive)))
            throw new IOException("Earth map archive SHA-256 mismatch");
        ZipFile zip = new ZipFile(archive);
        try {
            if (zip.size() > MAX_ENTRIES) throw new IOException("Archive entry limit exceeded");
            HashSet<String> names = new HashSet<String>();
            ZipEntry me = zip.getEntry("earth-map-pack.json");
            if (me == null) throw new IOException("Missing earth-map-pack.json");
            XFEarthMapManifest m = readJson(zip, me, XFEarthMapManifest.class);
            m.validate();
            long total = 0;
            Enumeration<? extends ZipEntry> es = zip.entries();
            while (es.hasMoreElements()) {
                ZipEntry e = es.nextElement();
                String p = sanitizePath(e.getName());
                if (!names.add(p)) throw new IOException("Duplicate normalized path: " + p);
                if (e.isDirectory()) continue;
                long n = count(zip.getInputStream(e), null, MAX_FILE);
                if (n > MAX_FILE) throw new IOException("Entry size limit exceeded: " + p);
                total += n;
                if (total > MAX_TOTAL) throw new IOException("Total extraction limit exceeded");
            }
            Map<String, XFEarthMapManifest.FileEntry> listed = new HashMap<String, XFEarthMapManifest.FileEntry>();
            for (XFEarthMapManifest.FileEntry f : m.files) listed.put(sanitizePath(f.path), f);
            for (XFEarthMapManifest.FileEntry f : m.files) {
                ZipEntry e = zip.getEntry(f.path);
                if (e == null) throw new IOException("Manifest file missing: " + f.path);
                MessageDigest d = digest();
                long n = count(zip.getInputStream(e), d, MAX_FILE);
                if (n != f.size) throw new IOException("Size mismatch: " + f.path);
                if (!hex(d.digest()).equalsIgnoreCase(f.sha256)) throw new IOException("SHA-256 mismatch: " + f.path);
            }
            ZipEntry pe = zip.getEntry("xenoearth-profile.json");
            if (pe == null || zip.getEntry("template-level.dat") == null) throw new IOException("Profile or template-level.dat missing");
            XFEarthProfile profile = readJson(zip, pe, XFEarthProfile.class);
            profile.validateForPack(m);
            validateStorageEntries(zip, names, profile);
            return m;
        } finally { zip.close(); }
    }

    private static void validateStorageEntries(ZipFile zip, Set<String> names, XFEarthProfile profile) throws IOException {
        for (String path : names) if (path.equals("region2d") || path.startsWith("region2d/") || path.equals("region3d") || path.startsWith("region3d/") || path.equals("data/cubicChunksData.dat")) {
            throw new IOException("Native cubic Earth storage cannot be installed as an Anvil gameplay pack");
        }
        ZipEntry identity = zip.getEntry("data/xenoearth_storage.dat");
        if (identity != null) {
            InputStream in = zip.getInputStream(identity);
            try { XFEarthStorageIdentity.validate(CompressedStreamTools.func_74796_a(in).func_74775_l("data"), profile); }
            finally { in.close(); }
        }
        InputStream in = zip.getInputStream(zip.getEntry("template-level.dat"));
        try {
            if (CompressedStreamTools.func_74796_a(in).func_74775_l("Data").func_74767_n("isCubicWorld"))
                throw new IOException("Cubic world template cannot be installed as ordinary Earth Anvil");
        } finally { in.close(); }
    }

    private static <T> T readJson(ZipFile z, ZipEntry e, Class<T> c) throws IOException {
        Reader r = new InputStreamReader(z.getInputStream(e), "UTF-8");
        try { return new Gson().fromJson(r, c); } finally { r.close(); }
    }

    /** Reads the stream to its end, hashing it when a digest is given; more than limit bytes is refused. */
    static long count(InputStream in, MessageDigest digest, long limit) throws IOException {
        try {
            byte[] b = new byte[65536];
            long total = 0;
            int n;
            while ((n = in.read(b)) != -1) {
                total += n;
                if (total > limit) throw new IOException("Entry size limit exceeded");
                if (digest != null) digest.update(b, 0, n);
            }
            return total;
        } finally { in.close(); }
    }

    public static String sha256(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        MessageDigest md = digest();
        count(in, md, Long.MAX_VALUE);
        return hex(md.digest());
    }
    private static MessageDigest digest() {
        try { return MessageDigest.getInstance("SHA-256"); } catch (Exception e) { throw new AssertionError(e); }
    }
    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b & 255));
        return s.toString();
    }
    private static void bad(String m) { throw new IllegalArgumentException("Unsafe Earth map path: " + m); }
}
