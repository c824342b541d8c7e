// Stand-in for Minecraft's Chunk: a 16x16 column of the world. Its 1.7.10 sections are read from the
// world's blocks whenever they changed, so hashing them sees what the world holds.
package net.minecraft.world.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

public class Chunk {
    public final int field_76635_g;
    public final int field_76647_h;
    /** worldObj, 1.7.10 */
    public final World field_76637_e;
    /** chunkTileEntityMap, 1.7.10 */
    public final Map<Object, Object> field_150816_i = new HashMap<>();
    /** heightMap, 1.7.10: per column (x | z << 4) the first air above its highest block, kept with the sections. */
    public final int[] field_76638_b = new int[256];
    private final byte[] biomes = new byte[256];
    private ExtendedBlockStorage[] sections;
    private long version = -1;
    private boolean modified;

    public Chunk(int x, int z) { this(null, x, z); }
    public Chunk(World world, int x, int z) { field_76637_e = world; field_76635_g = x; field_76647_h = z; }

    /** getBlockStorageArray: sections 0-15 (null where all air). */
    public ExtendedBlockStorage[] func_76587_i() {
        if (field_76637_e == null) return sections == null ? sections = new ExtendedBlockStorage[16] : sections;
        if (version != field_76637_e.changes()) {
            version = field_76637_e.changes();
            sections = new ExtendedBlockStorage[16];
            field_150816_i.clear();
            java.util.Arrays.fill(field_76638_b, 0);
            for (int y = 0; y < 256; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                int bx = field_76635_g * 16 + x, bz = field_76647_h * 16 + z;
                Block block = field_76637_e.func_147439_a(bx, y, bz);
                int meta = field_76637_e.func_72805_g(bx, y, bz);
                if (field_76637_e.func_147438_o(bx, y, bz) != null) field_150816_i.put(new BlockPos(bx, y, bz), field_76637_e.func_147438_o(bx, y, bz));
                if (block == net.minecraft.block.Blocks.field_150350_a && meta == 0) continue;
                if (sections[y >> 4] == null) sections[y >> 4] = new ExtendedBlockStorage(y & ~15, true);
                sections[y >> 4].func_150818_a(x, y & 15, z, block);
                sections[y >> 4].func_76654_b(x, y & 15, z, meta);
                field_76638_b[x | z << 4] = y + 1;
            }
        }
        return sections;
    }
    /** getTopFilledSegment, 1.7.10: the base y of the highest section holding blocks. */
    public int func_76625_h() {
        ExtendedBlockStorage[] s = func_76587_i();
        for (int i = s.length - 1; i >= 0; i--) if (s[i] != null) return i << 4;
        return 0;
    }
    /** setStorageArrays */
    public void func_76602_a(ExtendedBlockStorage[] sections) { this.sections = sections; }
    /** setBiomeArray */
    public void func_76616_a(byte[] biomes) { System.arraycopy(biomes, 0, this.biomes, 0, Math.min(256, biomes.length)); }
    /** isTerrainPopulated, isModified, isLightPopulated */
    public boolean field_76646_k, field_76643_l, field_150814_l;
    /** generateSkylightMap: the height map of the sections; no light is kept here. */
    public void func_76603_b() {
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) field_76638_b[x | z << 4] = func_76611_b(x, z);
    }
    /** getBiomeArray */
    public byte[] func_76605_m() { return biomes; }
    /** getHeightValue: the first air above the highest block of the column. */
    public int func_76611_b(int x, int z) {
        for (int y = 255; y >= 0; y--) if (func_150810_a(x, y, z) != net.minecraft.block.Blocks.field_150350_a) return y + 1;
        return 0;
    }
    /** getBlock */
    public Block func_150810_a(int x, int y, int z) {
        ExtendedBlockStorage s = y < 0 || y > 255 ? null : func_76587_i()[y >> 4];
        return s == null ? net.minecraft.block.Blocks.field_150350_a : s.func_150819_a(x, y & 15, z);
    }
    /** setChunkModified */
    public void func_76630_e() { modified = true; }
    public boolean modified() { return modified; }
}
