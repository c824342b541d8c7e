package com.quaveren.world.earth;

/** Inclusive block bounds of an Earth profile, with the chunk and region arithmetic its callers share. */
public final class XFEarthBounds {
    public final int minimumX, maximumX, minimumZ, maximumZ;

    public XFEarthBounds(int minimumX, int maximumX, int minimumZ, int maximumZ) {
        if (minimumX > maximumX || minimumZ > maximumZ) throw new IllegalArgumentException("Earth bounds are empty");
        this.minimumX = minimumX; this.maximumX = maximumX; this.minimumZ = minimumZ; this.maximumZ = maximumZ;
    }

    /** Rounds toward negative infinity, so block -1 is in chunk -1. */
    public static int floorDiv(int value, int divisor) { return Math.floorDiv(value, divisor); }
    public static int chunkToRegion(int chunk) { return chunk >> 5; }

    /** A chunk is inside when any of its columns is. */
    public boolean containsChunk(int chunkX, int chunkZ) {
        return chunkX >= floorDiv(minimumX, 16) && chunkX <= floorDiv(maximumX, 16)
            && chunkZ >= floorDiv(minimumZ, 16) && chunkZ <= floorDiv(maximumZ, 16);
    }

    public String blockString() { return "x " + minimumX + ".." + maximumX + ", z " + minimumZ + ".." + maximumZ; }
    public String chunkString() {
        return "x " + floorDiv(minimumX, 16) + ".." + floorDiv(maximumX, 16) + ", z " + floorDiv(minimumZ, 16) + ".." + floorDiv(maximumZ, 16);
    }
}
