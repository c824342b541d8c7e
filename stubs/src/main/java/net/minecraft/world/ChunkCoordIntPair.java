// Stand-in for Minecraft 1.7.10's ChunkCoordIntPair: a chunk's coordinates as one long key.
package net.minecraft.world;

public class ChunkCoordIntPair {
    /** chunkXPos, chunkZPos */
    public final int field_77276_a, field_77275_b;

    public ChunkCoordIntPair(int x, int z) { field_77276_a = x; field_77275_b = z; }

    /** chunkXZ2Int: x in the low 32 bits, z in the high 32 bits. */
    public static long func_77272_a(int x, int z) { return (long) x & 4294967295L | ((long) z & 4294967295L) << 32; }
}
