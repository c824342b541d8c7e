package com.quaveren.world.earth.pregen;

import java.util.ArrayList;
import java.util.List;

/**
 * xenoearth-source.json, the manifest of an external raster source for pregeneration: the profile
 * it is made for, the size of its elevation raster (width x height samples of big-endian 16-bit
 * metres, west to east and north to south) and every file with its size and SHA-256.
 */
public final class XFEarthSourceManifest {
    public int formatVersion;
    public String profile;
    public int width, height;
    /** The raster among the files. */
    public String elevation;
    public List<FileEntry> files = new ArrayList<FileEntry>();

    public static final class FileEntry {
        public String path;
        public long size;
        public String sha256;
    }
}
