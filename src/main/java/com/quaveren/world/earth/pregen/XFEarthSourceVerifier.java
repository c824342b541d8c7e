/*
 * Parses the manifest, rejects unsupported fields, then checks each listed file by name, exact
 * size and SHA-256. It also requires that the elevation file is listed with exactly 2 * width *
 * height bytes. manifestHash lets the pregenerator tie saved progress to this exact source.
 */
package com.quaveren.world.earth.pregen;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quaveren.world.earth.geo.XFEarthGeoJson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Checks an external raster source against its manifest before anything is generated from it. */
public final class XFEarthSourceVerifier {
    public static final String MANIFEST = "xenoearth-source.json";

    private XFEarthSourceVerifier() {}

    public static XFEarthSourceManifest verify(File directory) throws IOException {
        File file = new File(directory, MANIFEST);
        if (!file.isFile()) throw new IOException("Missing " + MANIFEST + " in " + directory);
        XFEarthSourceManifest m;
        try { m = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), XFEarthSourceManifest.class); }
        catch (JsonParseException e) { throw new IOException("Malformed " + MANIFEST + ": " + e.getMessage()); }
        // The profile id must be lowercase letters, digits, '_' or '-', at most 64 characters, and
        // must start with a letter or digit.
        if (m == null || m.formatVersion != 1 || m.profile == null || !m.profile.matches("[a-z0-9][a-z0-9_-]{0,63}")
                || m.width < 1 || m.height < 1 || m.files == null || m.elevation == null) throw new IOException("Unsupported source manifest");
        boolean raster = false;
        for (XFEarthSourceManifest.FileEntry f : m.files) {
            // Allows only a plain file name with no separators or leading dot, so each entry names
            // a file directly in the source directory.
            if (f == null || f.path == null || f.sha256 == null || !f.path.matches("[A-Za-z0-9_.-]+") || f.path.startsWith(".")) throw new IOException("Invalid source file entry");
            File data = new File(directory, f.path);
            if (!data.isFile() || data.length() != f.size) throw new IOException("Source file missing or wrong size: " + f.path);
            // Hex case is ignored.
            if (!XFEarthGeoJson.hash(data, null).equalsIgnoreCase(f.sha256)) throw new IOException("Source file SHA-256 mismatch: " + f.path);
            // The long product keeps large width * height from overflowing int. For example, 4x3
            // needs 24 bytes. If the raster is listed twice, the last entry decides.
            if (f.path.equals(m.elevation)) raster = f.size == 2L * m.width * m.height;
        }
        if (!raster) throw new IOException("Elevation raster missing or not " + m.width + "x" + m.height + " 16-bit samples");
        return m;
    }

    /** SHA-256 of the manifest file, which names every file's hash in turn. */
    public static String manifestHash(File directory) throws IOException { return XFEarthGeoJson.hash(new File(directory, MANIFEST), null); }
}
