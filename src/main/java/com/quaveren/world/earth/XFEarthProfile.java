package com.quaveren.world.earth;

import com.quaveren.world.earth.pack.XFEarthMapManifest;

/**
 * The Earth map profile (xenoearth-profile.json): the map's size and place in block space, its
 * heights and generation switches. Read and written by Gson with its fields in this order; the
 * bounds are derived by validate() and never serialized.
 *
 * <p>The projection is equirectangular over the whole map: block x from minimumX to
 * minimumX + width runs from longitude -180 to 180, and block z from minimumZ to
 * minimumZ + height from latitude 90 down to -90.</p>
 */
public final class XFEarthProfile {
    public static final String PROJECTION = "equirectangular";

    private int formatVersion;
    private String profile;
    private String targetMinecraftVersion;
    private int sourceScale;
    private int resize;
    private int effectiveScale;
    private int width, height;
    private int minimumX, maximumX, minimumZ, maximumZ;
    private int minimumSurfaceY, maximumSurfaceY;
    private int seaLevel;
    private String projection;
    private String populationMode;
    private boolean caves, ores, lava, structures, vegetation;
    private int minimumY, maximumY;
    private String heightImplementation;
    private String heightImplementationVersion;
    private double verticalElevationScale;
    private String mapImageId;

    private transient XFEarthBounds bounds;

    /** Checks every field against the rules the game relies on and derives the bounds. */
    public void validate(String minecraftVersion) {
        if (formatVersion != 1) bad("formatVersion must be 1");
        if (profile == null || !profile.matches("[a-z0-9][a-z0-9_-]{0,63}")) bad("invalid profile name");
        if (!minecraftVersion.equals(targetMinecraftVersion)) bad("profile targets Minecraft " + targetMinecraftVersion);
        if (sourceScale <= 0 || resize <= 0 || effectiveScale <= 0 || width <= 0 || height <= 0) bad("scales and size must be positive");
        if (!PROJECTION.equals(projection)) bad("unsupported projection " + projection);
        if ((long) maximumX - minimumX + 1 != width || (long) maximumZ - minimumZ + 1 != height) bad("bounds disagree with width/height");
        if (minimumY > maximumY || (maximumY - minimumY + 1) % 16 != 0) bad("height range must be whole 16-block sections");
        if (minimumSurfaceY > maximumSurfaceY || minimumSurfaceY < minimumY || maximumSurfaceY > maximumY || seaLevel < minimumY || seaLevel > maximumY) bad("surface or sea level outside the height range");
        if (populationMode == null || populationMode.isEmpty()) bad("missing populationMode");
        if (Double.isNaN(verticalElevationScale) || verticalElevationScale <= 0) bad("verticalElevationScale must be positive");
        boolean extended = isExtendedHeight();
        if (extended ? !"cubicchunks1710".equals(heightImplementation) || !"v0.1.23-alpha-pre".equals(heightImplementationVersion)
                : !"vanilla-anvil".equals(heightImplementation) || heightImplementationVersion == null)
            bad("height implementation does not fit the height range");
        if (mapImageId != null && !mapImageId.matches("[a-z0-9][a-z0-9_-]{0,63}")) bad("invalid mapImageId");
        bounds = new XFEarthBounds(minimumX, maximumX, minimumZ, maximumZ);
    }

    /** A pack's profile must validate and be the profile the pack's manifest names. */
    public void validateForPack(XFEarthMapManifest manifest) {
        validate("1.7.10");
        if (!profile.equals(manifest.profile)) bad("pack manifest names profile " + manifest.profile + ", archive holds " + profile);
        if (!populationMode.equals(manifest.populationMode)) bad("pack manifest population mode disagrees with the profile");
    }

    /** The terrain must leave two blocks of room above the highest surface for anything built on it. */
    public void requireGameplayHeight() {
        if (maximumSurfaceY + 2 > maximumY) throw new IllegalStateException("Earth profile leaves no building room above its surface");
    }

    private static void bad(String message) { throw new IllegalArgumentException("Invalid Earth profile: " + message); }

    public XFEarthBounds getBounds() { return bounds; }
    public String getProfile() { return profile; }
    public int getSourceScale() { return sourceScale; }
    public int getResize() { return resize; }
    public int getEffectiveScale() { return effectiveScale; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getSeaLevel() { return seaLevel; }
    public int getMinimumSurfaceY() { return minimumSurfaceY; }
    public int getMaximumSurfaceY() { return maximumSurfaceY; }
    public double getVerticalElevationScale() { return verticalElevationScale; }
    public String getProjection() { return projection; }
    public String getMapImageId() { return mapImageId; }
    public int getMinimumY() { return minimumY; }
    public int getMaximumY() { return maximumY; }
    public int getBlockHeight() { return maximumY - minimumY + 1; }
    public String getHeightImplementation() { return heightImplementation; }
    public String getHeightImplementationVersion() { return heightImplementationVersion; }
    public boolean isExtendedHeight() { return minimumY < 0 || maximumY > 255; }
    public boolean hasGeographicConversion() { return PROJECTION.equals(projection); }

    public double longitude(double x) { return -180.0 + 360.0 * (x - minimumX) / width; }
    public double latitude(double z) { return 90.0 - 180.0 * (z - minimumZ) / height; }
    public double blockX(double longitude) { return minimumX + (longitude + 180.0) / 360.0 * width; }
    public double blockZ(double latitude) { return minimumZ + (90.0 - latitude) / 180.0 * height; }
    /** The position's fraction of the map's width, 0 at its west edge and 1 at its east edge. */
    public double mapX(double x) { return (x - minimumX) / width; }
    public double mapZ(double z) { return (z - minimumZ) / height; }
    public boolean containsMapPosition(double x, double z) { return x >= minimumX && x < minimumX + (double) width && z >= minimumZ && z < minimumZ + (double) height; }
}
