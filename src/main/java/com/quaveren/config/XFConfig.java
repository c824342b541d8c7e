/*
 * Holds the general and earth settings as static fields, set from a Forge Configuration. load
 * reads every key through the flag, number and text helpers, which register the key in its
 * category and return its stored value. Each call passes the field's current value as the default,
 * so the initialisers below are the first defaults and a missing key is filled from them. save
 * writes the Configuration to disk through a temporary file and an atomic move.
 */
package com.quaveren.config;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraftforge.common.config.Configuration;

/**
 * The 1.7.10 half's settings in hfr.cfg. The flags the 1.16 {@link GameplayConfig} already holds
 * (conquest flags command, officers renaming claims, survival recipes) are read from there.
 */
public final class XFConfig {

    /**
     * load reads the first four keys under CATEGORY_GENERAL and all the others under
     * CATEGORY_EARTH.
     */
    public static final String CATEGORY_GENERAL = "XENOFACTIONS_01_GENERAL";
    public static final String CATEGORY_EARTH = "XENOFACTIONS_30_EARTH";

    /**
     * Defaults for the general category until load replaces them.
     */
    public static boolean enableTDM = false;
    public static boolean enableCustomFactionFlags = true;
    public static int claimTerrainMaxAgeTicks = 72000;
    public static int claimTerrainRefreshNodes = 4;

    /**
     * Free-text earth settings; load passes them through getString without checking them.
     */
    public static String earthMissingChunkPolicy = "generate";
    public static String earthBoundaryMode = "wrap";
    public static String earthRoadDatasetDirectory = "";
    public static String earthGeographicSourceDirectory = "";
    public static String earthGeographicDataDirectory = "";
    public static boolean earthGenerateGeographicFeatures = true;
    public static boolean earthRoadExistingImports = false;
    public static boolean earthFeatureExistingImports = false;
    public static int earthFeatureBuildingMaxScale = 4;
    public static int earthFeatureMaxHeight = 48;
    public static int earthFeatureMaxSpan = 64;
    public static int earthRoadMaxCut = 4;
    public static int earthRoadMaxFill = 4;
    public static int earthRoadMaxSlope = 1;
    public static int earthRoadMaxWidth = 5;
    public static int earthRoadCoarseScale = 4;
    /**
     * 1024 * 1024 = 1048576, inside the range load passes for this key (1024 to 4 * 1024 * 1024 =
     * 4194304).
     */
    public static int earthGeoMaxFeatureBytes = 1024 * 1024;
    public static int earthGeoMaxVertices = 4096;
    public static int earthGeoOpenRegionFiles = 8;
    public static int earthGeoMaxRegionsPerFeature = 256;
    public static int earthRoadMaxImportChunks = 64;
    public static int earthRoadTickMillis = 5;
    public static int earthRoadStepsPerTick = 4;

    private XFConfig() {
    }

    /**
     * Must run after the Configuration has loaded its file, or every key reads back as its
     * default. Calling it again with no file change leaves each field as it is, because its
     * current value is the default.
     */
    public static void load(Configuration config) {
        String g = CATEGORY_GENERAL;
        enableTDM = flag(config, g, "enableTDM", enableTDM);
        enableCustomFactionFlags = flag(config, g, "enableCustomFactionFlags", enableCustomFactionFlags);
        // The upper bound is Integer.MAX_VALUE, so only the lower bound of 1 limits this key.
        claimTerrainMaxAgeTicks = number(config, g, "claimTerrainMaxAgeTicks", claimTerrainMaxAgeTicks, 1, Integer.MAX_VALUE);
        claimTerrainRefreshNodes = number(config, g, "claimTerrainRefreshNodes", claimTerrainRefreshNodes, 1, 16);

        String e = CATEGORY_EARTH;
        earthMissingChunkPolicy = text(config, e, "earthMissingChunkPolicy", earthMissingChunkPolicy);
        earthBoundaryMode = text(config, e, "earthBoundaryMode", earthBoundaryMode);
        earthRoadDatasetDirectory = text(config, e, "earthRoadDatasetDirectory", earthRoadDatasetDirectory);
        earthGeographicSourceDirectory = text(config, e, "earthGeographicSourceDirectory", earthGeographicSourceDirectory);
        earthGeographicDataDirectory = text(config, e, "earthGeographicDataDirectory", earthGeographicDataDirectory);
        earthGenerateGeographicFeatures = flag(config, e, "earthGenerateGeographicFeatures", earthGenerateGeographicFeatures);
        earthRoadExistingImports = flag(config, e, "earthRoadExistingImports", earthRoadExistingImports);
        earthFeatureExistingImports = flag(config, e, "earthFeatureExistingImports", earthFeatureExistingImports);
        earthFeatureBuildingMaxScale = number(config, e, "earthFeatureBuildingMaxScale", earthFeatureBuildingMaxScale, 1, 64);
        earthFeatureMaxHeight = number(config, e, "earthFeatureMaxHeight", earthFeatureMaxHeight, 1, 255);
        earthFeatureMaxSpan = number(config, e, "earthFeatureMaxSpan", earthFeatureMaxSpan, 1, 1024);
        earthRoadMaxCut = number(config, e, "earthRoadMaxCut", earthRoadMaxCut, 0, 64);
        earthRoadMaxFill = number(config, e, "earthRoadMaxFill", earthRoadMaxFill, 0, 64);
        earthRoadMaxSlope = number(config, e, "earthRoadMaxSlope", earthRoadMaxSlope, 0, 16);
        earthRoadMaxWidth = number(config, e, "earthRoadMaxWidth", earthRoadMaxWidth, 1, 32);
        earthRoadCoarseScale = number(config, e, "earthRoadCoarseScale", earthRoadCoarseScale, 1, 64);
        // These ranges are only handed to Configuration.get, which stores them with the property.
        // The returned value comes from getInt, which is not checked against them here.
        earthGeoMaxFeatureBytes = number(config, e, "earthGeoMaxFeatureBytes", earthGeoMaxFeatureBytes, 1024, 4 * 1024 * 1024);
        earthGeoMaxVertices = number(config, e, "earthGeoMaxVertices", earthGeoMaxVertices, 4, 32768);
        earthGeoOpenRegionFiles = number(config, e, "earthGeoOpenRegionFiles", earthGeoOpenRegionFiles, 1, 32);
        earthGeoMaxRegionsPerFeature = number(config, e, "earthGeoMaxRegionsPerFeature", earthGeoMaxRegionsPerFeature, 1, 4096);
        earthRoadMaxImportChunks = number(config, e, "earthRoadMaxImportChunks", earthRoadMaxImportChunks, 1, 4096);
        earthRoadTickMillis = number(config, e, "earthRoadTickMillis", earthRoadTickMillis, 1, 50);
        earthRoadStepsPerTick = number(config, e, "earthRoadStepsPerTick", earthRoadStepsPerTick, 1, 1024);
    }

    /**
     * Writes every category of hfr.cfg to a temporary file beside it (named with the prefix) and
     * atomically moves it into place; a failure leaves the file as it was.
     */
    public static void save(Configuration configuration, String prefix) throws IOException {
        // Made absolute so getParent gives the containing directory even for a bare relative name,
        // where it would otherwise be null.
        Path target = configuration.getConfigFile().toPath().toAbsolutePath();
        // Stays non-null only while a temporary file exists that the finally block must remove.
        Path temporary = null;
        try {
            // Creates the config directory when it is missing, so createTempFile has somewhere to
            // write.
            Files.createDirectories(target.getParent());
            // Created beside the target so the atomic move stays on one filesystem.
            temporary = Files.createTempFile(target.getParent(), prefix, ".cfg");
            try (FileOutputStream stream = new FileOutputStream(temporary.toFile());
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(stream, StandardCharsets.UTF_8))) {
                // Header line written before the categories.
                writer.write("# Configuration file\n\n");
                for (String category : configuration.getCategoryNames()) {
                    // Child categories are written inside their parents, so writing them again
                    // here would duplicate them in the file.
                    if (!configuration.getCategory(category).isChild()) {
                        configuration.getCategory(category).write(writer, 0);
                    }
                }
                // Pushes the BufferedWriter's data into the stream first; without this, sync could
                // run before the last bytes reach the file descriptor.
                writer.flush();
                // Syncs to disk before the rename, so the replaced file never points at unwritten
                // data.
                stream.getFD().sync();
            }
            // If the move throws, for example when the filesystem cannot move atomically,
            // temporary stays set and the finally block deletes it.
            Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            // Marks success: the file now lives at target, so the finally block skips its cleanup.
            temporary = null;
        } finally {
            // Removes a leftover temporary file after a failure. After a successful move nothing
            // remains.
            if (temporary != null) {
                try {
                    // A failed delete is swallowed, so it cannot replace the exception that caused
                    // the cleanup.
                    Files.deleteIfExists(temporary);
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static boolean flag(Configuration config, String category, String key, boolean value) {
        // getBoolean returns value when the stored text is not a valid boolean.
        return config.get(category, key, value).getBoolean(value);
    }

    private static int number(Configuration config, String category, String key, int value, int min, int max) {
        // The null comment leaves the property without a comment. getInt returns value when the
        // stored text does not parse as an int.
        return config.get(category, key, value, null, min, max).getInt(value);
    }

    private static String text(Configuration config, String category, String key, String value) {
        // Returns the stored text as written, with value used only when the key is new.
        return config.get(category, key, value, null).getString();
    }
}
