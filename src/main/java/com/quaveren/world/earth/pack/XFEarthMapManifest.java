package com.quaveren.world.earth.pack;

import java.util.ArrayList;
import java.util.List;

/**
 * earth-map-pack.json, the manifest at the root of an Earth map pack archive (.xfmap): the pack's
 * id and version, the profile it holds, the mods its blocks need and every file with its size and
 * SHA-256.
 */
public final class XFEarthMapManifest {
    public int formatVersion;
    public String id;
    public String version;
    public String profile;
    public String populationMode;
    public long installedSize;
    public List<String> requiredMods = new ArrayList<String>();
    public List<FileEntry> files = new ArrayList<FileEntry>();

    public static final class FileEntry {
        public String path;
        public long size;
        public String sha256;
    }

    public void validate() {
        if (formatVersion != 1) bad("formatVersion must be 1");
        if (id == null || !id.matches("[a-z0-9][a-z0-9_-]{0,63}")) bad("invalid pack id");
        if (version == null || version.isEmpty() || version.length() > 64) bad("invalid version");
        if (profile == null || profile.isEmpty() || populationMode == null || populationMode.isEmpty()) bad("missing profile or populationMode");
        if (files == null || requiredMods == null || installedSize < 0) bad("missing file list");
        long total = 0;
        for (FileEntry f : files) {
            if (f == null || f.path == null || f.size < 0 || f.sha256 == null || !f.sha256.matches("[0-9a-fA-F]{64}")) bad("invalid file entry");
            XFEarthMapVerifier.sanitizePath(f.path);
            total += f.size;
        }
        if (total > installedSize) bad("files exceed installedSize");
    }

    private static void bad(String message) { throw new IllegalArgumentException("Invalid Earth map pack manifest: " + message); }
}
