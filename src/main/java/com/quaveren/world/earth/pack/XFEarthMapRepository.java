package com.quaveren.world.earth.pack;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The map packs under a game folder: xenofactions/earthmaps/packs/<name>.xfmap, each beside the
 * archive hash it declares (<name>.xfmap.sha256, whose first word is the SHA-256). An archive
 * without a readable manifest or declared hash is not offered.
 */
public final class XFEarthMapRepository {
    private final File root;

    public XFEarthMapRepository(File root) { this.root = root; }

    public File directory() { return new File(root, "xenofactions/earthmaps/packs"); }

    /** The packs in name order. */
    public List<XFEarthMapPack> discover() {
        List<XFEarthMapPack> packs = new ArrayList<XFEarthMapPack>();
        File[] archives = directory().listFiles((dir, name) -> name.endsWith(".xfmap"));
        if (archives == null) return packs;
        Arrays.sort(archives);
        for (File archive : archives) {
            try {
                File declared = new File(archive.getPath() + ".sha256");
                String hash = new String(Files.readAllBytes(declared.toPath()), StandardCharsets.UTF_8).trim().split("\\s+")[0];
                if (!hash.matches("[0-9a-fA-F]{64}")) continue;
                XFEarthMapManifest manifest;
                try (ZipFile zip = new ZipFile(archive)) {
                    ZipEntry entry = zip.getEntry("earth-map-pack.json");
                    if (entry == null) continue;
                    try (Reader r = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) { manifest = new Gson().fromJson(r, XFEarthMapManifest.class); }
                }
                manifest.validate();
                packs.add(new XFEarthMapPack(manifest, new LocalEarthMapSource(archive), hash.toLowerCase()));
            } catch (IOException | RuntimeException unreadable) {
                // Not a usable pack; it is left out of the list.
            }
        }
        return packs;
    }

    public XFEarthMapPack find(String id) {
        for (XFEarthMapPack pack : discover()) if (pack.manifest.id.equals(id)) return pack;
        return null;
    }

    /** The archive as a local file to verify and extract. */
    public File materialize(XFEarthMapPack pack) throws IOException {
        if (pack.source instanceof LocalEarthMapSource) return ((LocalEarthMapSource) pack.source).getFile();
        throw new IOException("Earth map pack source cannot be read as a local file: " + pack.source.getDescription());
    }
}
