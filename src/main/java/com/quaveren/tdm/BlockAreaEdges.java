package com.quaveren.tdm;

/** The block area between two corners, as half-open ranges: min inclusive, max exclusive. */
public final class BlockAreaEdges {
    public final int minX;
    public final int maxXExclusive;
    public final int minZ;
    public final int maxZExclusive;

    private BlockAreaEdges(int minX, int maxXExclusive, int minZ, int maxZExclusive) {
        this.minX = minX;
        this.maxXExclusive = maxXExclusive;
        this.minZ = minZ;
        this.maxZExclusive = maxZExclusive;
    }

    /** Either corner may be the larger; both corner blocks are inside the area. */
    public static BlockAreaEdges of(int x1, int z1, int x2, int z2) {
        return new BlockAreaEdges(Math.min(x1, x2), Math.max(x1, x2) + 1, Math.min(z1, z2), Math.max(z1, z2) + 1);
    }
}
