// Stand-in for Minecraft 1.7.10's IChunkProvider.
package net.minecraft.world.chunk;

public interface IChunkProvider {
    /** chunkExists: whether the chunk is loaded. */
    boolean func_73149_a(int x, int z);
    /** provideChunk */
    Chunk func_73154_d(int x, int z);
}
