// Stand-in for Cubic Chunks' CubePos (another mod): a 16-block cube's coordinates.
package com.cardinalstar.cubicchunks.world;

public class CubePos {
    private final int x, y, z;

    public CubePos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public long key() { return ((long) x & 0x1FFFFFL) << 42 | ((long) y & 0x1FFFFFL) << 21 | (long) z & 0x1FFFFFL; }
}
