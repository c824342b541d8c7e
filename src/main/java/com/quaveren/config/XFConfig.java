package com.quaveren.config;

import net.minecraftforge.common.config.Configuration;

/**
 * The 1.7.10 half's settings in hfr.cfg. The flags the 1.16 {@link GameplayConfig} already holds
 * (conquest flags command, officers renaming claims, survival recipes) are read from there.
 */
public final class XFConfig {

    public static final String CATEGORY_GENERAL = "XENOFACTIONS_01_GENERAL";
    public static final String CATEGORY_EARTH = "XENOFACTIONS_30_EARTH";

    public static boolean enableTDM = false;
    public static boolean enableCustomFactionFlags = true;
    public static int claimTerrainMaxAgeTicks = 72000;
    public static int claimTerrainRefreshNodes = 4;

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
    public static int earthGeoMaxFeatureBytes = 1024 * 1024;
    public static int earthGeoMaxVertices = 4096;
    public static int earthGeoOpenRegionFiles = 8;
    public static int earthGeoMaxRegionsPerFeature = 256;
    public static int earthRoadMaxImportChunks = 64;
    public static int earthRoadTickMillis = 5;
    public static int earthRoadStepsPerTick = 4;

    private XFConfig() {
    }

    public static void load(Configuration config) {
        String g = CATEGORY_GENERAL;
        enableTDM = config.get(g, "enableTDM", enableTDM).getBoolean(enableTDM);
        enableCustomFactionFlags = config.get(g, "enableCustomFactionFlags", enableCustomFactionFlags)
                .getBoolean(enableCustomFactionFlags);
        claimTerrainMaxAgeTicks = number(config, g, "claimTerrainMaxAgeTicks", claimTerrainMaxAgeTicks, 1, Integer.MAX_VALUE);
        claimTerrainRefreshNodes = number(config, g, "claimTerrainRefreshNodes", claimTerrainRefreshNodes, 1, 16);

        String e = CATEGORY_EARTH;
        earthMissingChunkPolicy = text(config, e, "earthMissingChunkPolicy", earthMissingChunkPolicy);
        earthBoundaryMode = text(config, e, "earthBoundaryMode", earthBoundaryMode);
        earthRoadDatasetDirectory = text(config, e, "earthRoadDatasetDirectory", earthRoadDatasetDirectory);
        earthGeographicSourceDirectory = text(config, e, "earthGeographicSourceDirectory", earthGeographicSourceDirectory);
        earthGeographicDataDirectory = text(config, e, "earthGeographicDataDirectory", earthGeographicDataDirectory);
        earthGenerateGeographicFeatures = config.get(e, "earthGenerateGeographicFeatures", earthGenerateGeographicFeatures)
                .getBoolean(earthGenerateGeographicFeatures);
        earthRoadExistingImports = config.get(e, "earthRoadExistingImports", earthRoadExistingImports)
                .getBoolean(earthRoadExistingImports);
        earthFeatureExistingImports = config.get(e, "earthFeatureExistingImports", earthFeatureExistingImports)
                .getBoolean(earthFeatureExistingImports);
        earthFeatureBuildingMaxScale = number(config, e, "earthFeatureBuildingMaxScale", earthFeatureBuildingMaxScale, 1, 64);
        earthFeatureMaxHeight = number(config, e, "earthFeatureMaxHeight", earthFeatureMaxHeight, 1, 255);
        earthFeatureMaxSpan = number(config, e, "earthFeatureMaxSpan", earthFeatureMaxSpan, 1, 1024);
        earthRoadMaxCut = number(config, e, "earthRoadMaxCut", earthRoadMaxCut, 0, 64);
        earthRoadMaxFill = number(config, e, "earthRoadMaxFill", earthRoadMaxFill, 0, 64);
        earthRoadMaxSlope = number(config, e, "earthRoadMaxSlope", earthRoadMaxSlope, 0, 16);
        earthRoadMaxWidth = number(config, e, "earthRoadMaxWidth", earthRoadMaxWidth, 1, 32);
        earthRoadCoarseScale = number(config, e, "earthRoadCoarseScale", earthRoadCoarseScale, 1, 64);
        earthGeoMaxFeatureBytes = number(config, e, "earthGeoMaxFeatureBytes", earthGeoMaxFeatureBytes, 1024, 4 * 1024 * 1024);
        earthGeoMaxVertices = number(config, e, "earthGeoMaxVertices", earthGeoMaxVertices, 4, 32768);
        earthGeoOpenRegionFiles = number(config, e, "earthGeoOpenRegionFiles", earthGeoOpenRegionFiles, 1, 32);
        earthGeoMaxRegionsPerFeature = number(config, e, "earthGeoMaxRegionsPerFeature", earthGeoMaxRegionsPerFeature, 1, 4096);
        earthRoadMaxImportChunks = number(config, e, "earthRoadMaxImportChunks", earthRoadMaxImportChunks, 1, 4096);
        earthRoadTickMillis = number(config, e, "earthRoadTickMillis", earthRoadTickMillis, 1, 50);
        earthRoadStepsPerTick = number(config, e, "earthRoadStepsPerTick", earthRoadStepsPerTick, 1, 1024);
    }

    private static int number(Configuration config, String category, String key, int value, int min, int max) {
        return config.get(category, key, value, null, min, max).getInt(value);
    }

    private static String text(Configuration config, String category, String key, String value) {
        return config.get(category, key, value, null).getString();
    }
}
