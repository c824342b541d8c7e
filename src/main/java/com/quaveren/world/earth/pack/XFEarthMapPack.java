package com.quaveren.world.earth.pack;

import cpw.mods.fml.common.Loader;

import java.util.ArrayList;
import java.util.List;

/** A map pack found by the repository: its manifest, where its archive is read from and the archive hash it declares. */
public final class XFEarthMapPack {
    public final XFEarthMapManifest manifest;
    public final XFEarthMapSource source;
    public final String archiveSha256;

    public XFEarthMapPack(XFEarthMapManifest manifest, XFEarthMapSource source, String archiveSha256) {
        this.manifest = manifest; this.source = source; this.archiveSha256 = archiveSha256;
    }

    public List<String> missingMods() {
        List<String> missing = new ArrayList<String>();
        for (String mod : manifest.requiredMods) if (!Loader.isModLoaded(mod)) missing.add(mod);
        return missing;
    }

    public boolean isCompatible() { return missingMods().isEmpty(); }
}
