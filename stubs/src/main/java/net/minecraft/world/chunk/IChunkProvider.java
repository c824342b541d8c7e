// Stand-in for Minecraft 1.7.10's IChunkProvider. The members the project only passes on to another provider do nothing here.
package net.minecraft.world.chunk;

import java.util.Collections;
import java.util.List;

import net.minecraft.entity.EnumCreatureType;
import net.minecraft.util.IProgressUpdate;
import net.minecraft.world.ChunkPosition;
import net.minecraft.world.World;

public interface IChunkProvider {
    /** chunkExists: whether the chunk is loaded. */
    boolean func_73149_a(int x, int z);
    /** provideChunk */
    Chunk func_73154_d(int x, int z);
    /** loadChunk */
    default Chunk func_73158_c(int x, int z) { return func_73154_d(x, z); }
    /** populate */
    default void func_73153_a(IChunkProvider provider, int x, int z) {}
    /** saveChunks */
    default boolean func_73151_a(boolean all, IProgressUpdate progress) { return true; }
    /** unloadQueuedChunks */
    default boolean func_73156_b() { return false; }
    /** canSave */
    default boolean func_73157_c() { return true; }
    /** makeString */
    default String func_73148_d() { return getClass().getSimpleName(); }
    /** getPossibleCreatures */
    default List func_73155_a(EnumCreatureType kind, int x, int y, int z) { return Collections.emptyList(); }
    /** findClosestStructure */
    default ChunkPosition func_147416_a(World world, String name, int x, int y, int z) { return null; }
    /** getLoadedChunkCount */
    default int func_73152_e() { return 0; }
    /** recreateStructures */
    default void func_82695_e(int x, int z) {}
    /** saveExtraData */
    default void func_104112_b() {}
}
