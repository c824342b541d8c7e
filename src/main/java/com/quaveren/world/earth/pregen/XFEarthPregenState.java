/*
 * Plain mutable record of pregeneration progress: counts, identity strings, timestamps and
 * finished region names are held in public fields, with no methods and no checks.
 */
package com.quaveren.world.earth.pregen;

import java.util.ArrayList;
import java.util.List;

public final class XFEarthPregenState {
    public int formatVersion = 1;
    public int totalRegions;
    public int totalChunks;
    public int completedChunks;
    public String profile;
    public String sourceManifestHash;
    public String generatorVersion;
    public String currentRegion;
    public String completionState;
    public String roadIdentity;
    public String featureIdentity;
    public long startTime;
    public long lastUpdateTime;
    /**
     * Starts as an empty list rather than null, so names can be added at once.
     */
    public List<String> completedRegions = new ArrayList<String>();
}
