package com.quaveren.clowder;

/**
 * The blocks of one territory coordinate along an axis: the blocks b with (b + 1) / 16 == c (Java
 * division), which is how ClaimNodeSystem.protectionCoordinate finds the coordinate of a Z block.
 * Coordinate 0 is 31 blocks wide, every other one 16.
 */
public final class TerritoryCoordinateBounds {
    private TerritoryCoordinateBounds() {}

    public static final class Bounds {
        public final long minInclusive, maxExclusive;

        Bounds(long minInclusive, long maxExclusive) { this.minInclusive = minInclusive; this.maxExclusive = maxExclusive; }
    }

    public static Bounds forCoordinate(int c) {
        long first = c > 0 ? 16L * c - 1 : c == 0 ? -16L : 16L * c - 16, last = c >= 0 ? 16L * c + 15 : 16L * c;
        return new Bounds(first, last);
    }
}
