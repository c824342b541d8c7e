// Stand-in for Minecraft 1.7.10's ExtendedBlockStorage: one 16-high section of a chunk as block ids (low byte and high nibble) and metadata.
package net.minecraft.world.chunk.storage;

import net.minecraft.block.Block;
import net.minecraft.world.chunk.NibbleArray;

public class ExtendedBlockStorage {
    private final int yBase;
    private byte[] lsb = new byte[4096];
    private NibbleArray msb;
    private NibbleArray meta = new NibbleArray(4096, 4);
    private NibbleArray blockLight = new NibbleArray(4096, 4), skyLight = new NibbleArray(4096, 4);

    /**
     * sky is ignored and a sky-light array is always made; in Minecraft it stays null when sky is
     * false.
     */
    public ExtendedBlockStorage(int yBase, boolean sky) { this.yBase = yBase; }

    public int func_76662_d() { return yBase; }
    /** getBlockLSBArray */
    public byte[] func_76658_g() { return lsb; }
    /** getBlockMSBArray: null while no id needs more than 8 bits. */
    public NibbleArray func_76660_i() { return msb; }
    /** getMetadataArray */
    public NibbleArray func_76669_j() { return meta; }
    public Block func_150819_a(int x, int y, int z) {
        int id = lsb[y << 8 | z << 4 | x] & 255;
        if (msb != null) id |= msb.func_76582_a(x, y, z) << 8;
        return Block.func_149729_e(id);
    }
    /**
     * No block or ticking counts are kept; Minecraft's setter updates them.
     */
    public void func_150818_a(int x, int y, int z, Block block) {
        int id = Block.func_149682_b(block);
        lsb[y << 8 | z << 4 | x] = (byte) id;
        if (id > 255 && msb == null) msb = new NibbleArray(4096, 4);
        if (msb != null) msb.func_76581_a(x, y, z, id >> 8);
    }
    public int func_76665_b(int x, int y, int z) { return meta.func_76582_a(x, y, z); }
    public void func_76654_b(int x, int y, int z, int value) { meta.func_76581_a(x, y, z, value); }
    /** getExtSkylightValue, setExtSkylightValue, getExtBlocklightValue, setExtBlocklightValue */
    public int func_76670_c(int x, int y, int z) { return skyLight.func_76582_a(x, y, z); }
    public void func_76657_c(int x, int y, int z, int value) { skyLight.func_76581_a(x, y, z, value); }
    public int func_76674_d(int x, int y, int z) { return blockLight.func_76582_a(x, y, z); }
    public void func_76677_d(int x, int y, int z, int value) { blockLight.func_76581_a(x, y, z, value); }
    /** getBlocklightArray, getSkylightArray */
    public NibbleArray func_76661_k() { return blockLight; }
    public NibbleArray func_76671_l() { return skyLight; }
    /** setBlockLSBArray */
    public void func_76664_a(byte[] array) { lsb = array; }
    /** setBlockMSBArray, setBlockMetadataArray, setBlocklightArray, setSkylightArray */
    public void func_76673_a(NibbleArray array) { msb = array; }
    public void func_76668_b(NibbleArray array) { meta = array; }
    public void func_76659_c(NibbleArray array) { blockLight = array; }
    public void func_76666_d(NibbleArray array) { skyLight = array; }
    /** removeInvalidBlocks: ids no block is registered under become air. */
    public void func_76672_e() {
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
            int id = lsb[y << 8 | z << 4 | x] & 255;
            if (msb != null) id |= msb.func_76582_a(x, y, z) << 8;
            if (id != 0 && Block.func_149729_e(id) == null) { lsb[y << 8 | z << 4 | x] = 0; if (msb != null) msb.func_76581_a(x, y, z, 0); }
        }
    }
}
