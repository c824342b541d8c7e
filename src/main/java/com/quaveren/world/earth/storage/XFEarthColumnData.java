/*
 * Holds one Earth column in memory: an array of 16-block-high sections covering the profile's
 * height, per-cube NBT compounds and one column NBT compound. Block, light, biome and tile-entity
 * writes use local coordinates that index() checks against the profile. columnNbt() and cubeNbt()
 * hand out copies for native cube storage, rebuilding the opacity index only after a block change.
 * readColumn() and readCube() check stored NBT before taking it over. createAnvilChunk() turns a
 * 16-section column into a vanilla chunk. blockFingerprint() hashes it with the SHA-256 helpers of
 * XFEarthRoadState.
 */
package com.quaveren.world.earth.storage;

import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.roads.XFEarthRoadState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.NibbleArray;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

/** Mutable Earth column of native cube sections and column NBT. */
public final class XFEarthColumnData
{
    public XFEarthProfile getProfile()
    {
        return profile;
    }

    /** SHA-256 over Earth cube blocks and biomes. */
    public String blockFingerprint()
    {
        // Sections are hashed bottom to top, and then the 256 column biome bytes are hashed. Light
        // values and tile entities do not affect the result.
        MessageDigest digest = XFEarthRoadState.digest();

        for (ExtendedBlockStorage storage : sections)
        {
            XFEarthRoadState.section(digest, storage);
        }

        digest.update(column.func_74775_l("Level").func_74770_j("Biomes"));
        return XFEarthRoadState.finish(digest);
    }

    public final int chunkX;
    public final int chunkZ;
    private final XFEarthProfile profile;
    /**
     * One entry per 16 blocks of profile height. Null means the section has never been written and
     * reads as air with no light.
     */
    private final ExtendedBlockStorage[] sections;
    /**
     * Created on demand by cube(), or replaced by readCube(); they hold each cube's tile entities
     * and other per-cube NBT.
     */
    private final NBTTagCompound[] cubes;
    private NBTTagCompound column;
    /**
     * True while the stored "HeightMap3D" may no longer match the blocks, so columnNbt() has to
     * rebuild it.
     */
    private boolean opacityChanged;

    /**
     * A block height of 256 gives 256 >> 4 = 16 sections. The fresh column has zeroed biomes and
     * no heightmap, so opacityChanged starts true.
     */
    public XFEarthColumnData(XFEarthProfile profile, int chunkX, int chunkZ)
    {
        if (profile.getBounds() == null)
        {
            throw new IllegalArgumentException("A validated Earth profile is required");
        }

        this.profile = profile;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.sections = new ExtendedBlockStorage[profile.getBlockHeight() >> 4];
        this.cubes = new NBTTagCompound[this.sections.length];
        this.column = new NBTTagCompound();
        NBTTagCompound level = new NBTTagCompound();
        this.column.func_74782_a("Level", level);
        level.func_74774_a("v", (byte)1);
        level.func_74768_a("x", chunkX);
        level.func_74768_a("z", chunkZ);
        level.func_74772_a("InhabitedTime", 0L);
        level.func_74773_a("Biomes", new byte[256]);
        this.opacityChanged = true;
    }

    private int index(int x, int y, int z)
    {
        if (x < 0 || x > 15 || z < 0 || z > 15 || y < profile.getMinimumY() || y > profile.getMaximumY())
        {
            throw new IndexOutOfBoundsException("Earth local block outside profile: " + x + "," + y + "," + z);
        }

        // Subtraction binds tighter than the shift. With minimum Y -64, y = -60 gives 4 >> 4 = 0,
        // and y = 0 gives 64 >> 4 = 4.
        return y - profile.getMinimumY() >> 4;
    }

    /**
     * The y & 15 mask turns the profile Y into the row within the section. For example, y = -60
     * gives 4.
     */
    public Block getBlock(int x, int y, int z)
    {
        ExtendedBlockStorage storage = this.sections[this.index(x, y, z)];
        return storage == null ? Blocks.field_150350_a : storage.func_150819_a(x, y & 15, z);
    }

    public int getMetadata(int x, int y, int z)
    {
        ExtendedBlockStorage storage = this.sections[this.index(x, y, z)];
        return storage == null ? 0 : storage.func_76665_b(x, y & 15, z);
    }

    public int getBlockLight(int x, int y, int z)
    {
        ExtendedBlockStorage storage = this.sections[this.index(x, y, z)];
        return storage == null ? 0 : storage.func_76674_d(x, y & 15, z);
    }

    public int getSkyLight(int x, int y, int z)
    {
        ExtendedBlockStorage storage = this.sections[this.index(x, y, z)];
        return storage == null ? 0 : storage.func_76670_c(x, y & 15, z);
    }

    /**
     * Coordinates and metadata are checked before the block ID. The ID must fit 12 bits: 8 in the
     * block byte array and 4 in the Add nibble array. Writing air with metadata 0 into an absent
     * section does nothing, so clearing blocks never allocates storage. Any other write allocates
     * a section whose base Y is the profile minimum plus 16 per index.
     */
    public void setBlock(int x, int y, int z, Block block, int metadata)
    {
        int i = this.index(x, y, z);
        nibble(metadata);

        if (block == null || Block.func_149682_b(block) < 0 || Block.func_149682_b(block) > 4095)
        {
            throw new IllegalArgumentException("Native base cube codec requires registered 12-bit block IDs");
        }

        if (block == Blocks.field_150350_a && metadata == 0 && this.sections[i] == null)
        {
            return;
        }

        if (this.sections[i] == null)
        {
            this.sections[i] = new ExtendedBlockStorage(profile.getMinimumY() + i * 16, true);
        }

        this.sections[i].func_150818_a(x, y & 15, z, block);
        this.sections[i].func_76654_b(x, y & 15, z, metadata);
        this.opacityChanged = true;
    }

    /**
     * Light does not take part in the opacity index, so unlike setBlock this leaves opacityChanged
     * alone.
     */
    public void setLight(int x, int y, int z, int blockLight, int skyLight)
    {
        int i = this.index(x, y, z);
        nibble(blockLight);
        nibble(skyLight);

        if (this.sections[i] == null && blockLight == 0 && skyLight == 0)
        {
            return;
        }

        if (this.sections[i] == null)
        {
            this.sections[i] = new ExtendedBlockStorage(profile.getMinimumY() + i * 16, true);
        }

        this.sections[i].func_76677_d(x, y & 15, z, blockLight);
        this.sections[i].func_76657_c(x, y & 15, z, skyLight);
    }

    private static void nibble(int value)
    {
        if (value < 0 || value > 15)
        {
            throw new IllegalArgumentException("Value outside 4-bit storage");
        }
    }

    public void setBiomes(byte[] biomes)
    {
        if (biomes.length != 256)
        {
            throw new IllegalArgumentException("Expected 256 column biomes");
        }

        // The array is cloned, so changes the caller makes afterwards do not reach the stored
        // biomes.
        this.column.func_74775_l("Level").func_74773_a("Biomes", biomes.clone());
    }

    /**
     * Requires integer x, y and z. x and z must lie in this column, and y is passed through
     * index() so it must lie within the profile. The tile goes into the cube NBT that holds y. A
     * second tile at the same position is rejected, and a copy of the tag is appended.
     */
    public void addTileEntity(NBTTagCompound tile)
    {
        for (String key : new String[] {"x", "y", "z"})
        {
            if (!tile.func_150297_b(key, 3))
            {
                throw new IllegalArgumentException("Tile entity needs integer " + key);
            }
        }

        int x = tile.func_74762_e("x");
        int y = tile.func_74762_e("y");
        int z = tile.func_74762_e("z");

        if (x >> 4 != chunkX || z >> 4 != chunkZ)
        {
            throw new IllegalArgumentException("Tile entity belongs to another column");
        }

        int i = this.index(x & 15, y, z & 15);
        NBTTagCompound cube = this.cube(i);
        NBTTagList tiles = cube.func_74775_l("Level").func_150295_c("TileEntities", 10);

        for (int n = 0; n < tiles.func_74745_c(); ++n)
        {
            NBTTagCompound previous = tiles.func_150305_b(n);

            if (previous.func_74762_e("x") == x && previous.func_74762_e("y") == y && previous.func_74762_e("z") == z)
            {
                throw new IllegalArgumentException("Duplicate tile entity position");
            }
        }

        tiles.func_74742_a(tile.func_74737_b());
        // The list is stored again so that it stays in the cube even when the lookup returned a
        // new empty list because the key was missing.
        cube.func_74775_l("Level").func_74782_a("TileEntities", tiles);
    }

    /**
     * Builds a default cube compound the first time an index is used. Its "y" is the cube
     * coordinate, for example a minimum Y of -64 (cube -4) plus index 4 gives cube 0. It is marked
     * fully populated with lighting not yet initialised.
     */
    private NBTTagCompound cube(int i)
    {
        if (this.cubes[i] == null)
        {
            this.cubes[i] = new NBTTagCompound();
            NBTTagCompound level = new NBTTagCompound();
            this.cubes[i].func_74782_a("Level", level);
            level.func_74774_a("v", (byte)1);
            level.func_74768_a("x", this.chunkX);
            level.func_74768_a("y", (profile.getMinimumY() >> 4) + i);
            level.func_74768_a("z", this.chunkZ);
            level.func_74777_a("population", (short)255);
            level.func_74757_a("initLightDone", false);
            level.func_74778_a("LightingInfoType", "phosphor_cc");
            level.func_74782_a("LightingInfo", new NBTTagCompound());
            level.func_74782_a("Entities", new NBTTagList());
            level.func_74782_a("TileEntities", new NBTTagList());
            level.func_74782_a("TileTicks", new NBTTagList());
        }

        return this.cubes[i];
    }

    /**
     * Returns a copy. When no block changed since readColumn(), the loaded and already-validated
     * "HeightMap3D" is passed on unchanged.
     */
    NBTTagCompound columnNbt()
    {
        NBTTagCompound tag = (NBTTagCompound)this.column.func_74737_b();

        if (this.opacityChanged)
        {
            tag.func_74775_l("Level").func_74773_a("HeightMap3D", this.opacityIndex());
        }

        return tag;
    }

    NBTTagCompound cubeNbt(int cubeY)
    {
        // The inverse of the y field written by cube(). With minimum Y -64, cubeY 0 gives (0 + 64)
        // >> 4 = 4.
        int i = cubeY * 16 - profile.getMinimumY() >> 4;
        NBTTagCompound tag = (NBTTagCompound)this.cube(i).func_74737_b();
        NBTTagCompound level = tag.func_74775_l("Level");
        NBTTagList sections = new NBTTagList();
        ExtendedBlockStorage storage = this.sections[i];

        if (storage != null)
        {
            NBTTagList old = level.func_150295_c("Sections", 10);
            // A single existing section compound is copied and reused, so keys besides the arrays
            // written below are kept.
            NBTTagCompound section = old.func_74745_c() == 1 ? (NBTTagCompound)old.func_150305_b(0).func_74737_b() : new NBTTagCompound();
            sections.func_74742_a(section);
            section.func_74773_a("Blocks", storage.func_76658_g().clone());

            if (storage.func_76660_i() != null)
            {
                section.func_74773_a("Add", storage.func_76660_i().field_76585_a.clone());
            }

            section.func_74773_a("Data", storage.func_76669_j().field_76585_a.clone());
            section.func_74773_a("BlockLight", storage.func_76661_k().field_76585_a.clone());
            section.func_74773_a("SkyLight", storage.func_76671_l().field_76585_a.clone());
        }

        // An absent section produces an empty "Sections" list, which readCube() accepts as an
        // empty cube.
        level.func_74782_a("Sections", sections);
        return tag;
    }

    /**
     * For each of the 256 columns, with z outer and x inner, it finds the runs of blocks whose
     * light opacity is above zero. It writes the run count and then each run's start and end Y as
     * VarInts. For example, opaque blocks at y 0 to 3 and at y 10 give 2, 0, 3, 10, 10.
     */
    private byte[] opacityIndex()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] intervals = new int[profile.getBlockHeight() * 2];

        for (int z = 0; z < 16; ++z)
        {
            for (int x = 0; x < 16; ++x)
            {
                int count = 0;
                int open = Integer.MIN_VALUE;

                // The extra step just above the top is treated as not opaque, which closes a run
                // that reaches the profile's highest block.
                for (int y = profile.getMinimumY(); y <= profile.getMaximumY() + 1; ++y)
                {
                    boolean opaque = y <= profile.getMaximumY() && this.getBlock(x, y, z).func_149717_k() > 0;

                    if (opaque && open == Integer.MIN_VALUE)
                    {
                        open = y;
                    }

                    if (!opaque && open != Integer.MIN_VALUE)
                    {
                        intervals[count++] = open;
                        intervals[count++] = y - 1;
                        open = Integer.MIN_VALUE;
                    }
                }

                varInt(out, count / 2);

                for (int n = 0; n < count; ++n)
                {
                    varInt(out, intervals[n]);
                }
            }
        }

        return out.toByteArray();
    }

    /**
     * Writes 7 bits per byte, low bits first, with the high bit meaning more bytes follow. The
     * shift is unsigned, so a negative Y always takes five bytes; -1 becomes four 0xFF bytes and
     * then 0x0F.
     */
    private static void varInt(ByteArrayOutputStream out, int value)
    {
        while ((value & -128) != 0)
        {
            out.write(value & 127 | 128);
            value >>>= 7;
        }

        out.write(value);
    }

    /**
     * Position, heightmap and 256 biome bytes are all checked before the column is replaced, so a
     * failed read leaves the current column untouched. The loaded heightmap then counts as
     * current.
     */
    void readColumn(NBTTagCompound tag) throws IOException
    {
        validatePosition(tag, chunkX, 0, chunkZ, false);
        NBTTagCompound level = tag.func_74775_l("Level");

        if (!level.func_150297_b("HeightMap3D", 7) || level.func_74770_j("Biomes").length != 256)
        {
            throw new IOException("Missing native Earth heightmap/biomes");
        }

        this.validateOpacityIndex(level.func_74770_j("HeightMap3D"));
        this.column = (NBTTagCompound)tag.func_74737_b();
        this.opacityChanged = false;
    }

    /**
     * Every check runs before sections or cubes are touched, so a rejected cube leaves the column
     * as it was. The cube index is derived the same way as in cubeNbt().
     */
    void readCube(int cubeY, NBTTagCompound tag) throws IOException
    {
        validatePosition(tag, chunkX, cubeY, chunkZ, true);
        int i = cubeY * 16 - profile.getMinimumY() >> 4;

        if (i < 0 || i >= this.sections.length)
        {
            throw new IOException("Cube outside Earth Y bounds");
        }

        NBTTagCompound level = tag.func_74775_l("Level");
        NBTTagList sections = level.func_150295_c("Sections", 10);

        // The list lookup gives an empty list when the key holds another type, so without this
        // check a wrongly typed "Sections" would load as an empty cube.
        if (level.func_74764_b("Sections") && !level.func_150297_b("Sections", 9))
        {
            throw new IOException("Invalid native section list type");
        }

        if (sections.func_74745_c() > 1)
        {
            throw new IOException("Native cube must contain at most one block section");
        }

        // A different or missing lighting type is rejected, because keeping the cube would lose
        // its stored lighting info.
        if (!"phosphor_cc".equals(level.func_74779_i("LightingInfoType")))
        {
            throw new IOException("Unrecognized native lighting identity; refusing light loss");
        }

        ExtendedBlockStorage loaded = null;

        if (sections.func_74745_c() == 1)
        {
            NBTTagCompound section = sections.func_150305_b(0);
            array(section, "Blocks", 4096);
            array(section, "Data", 2048);
            array(section, "BlockLight", 2048);
            array(section, "SkyLight", 2048);
            ExtendedBlockStorage storage = new ExtendedBlockStorage(cubeY * 16, true);
            storage.func_76664_a(section.func_74770_j("Blocks").clone());

            if (section.func_74764_b("Add"))
            {
                array(section, "Add", 2048);
                storage.func_76673_a(new NibbleArray(section.func_74770_j("Add").clone(), 4));
            }

            storage.func_76668_b(new NibbleArray(section.func_74770_j("Data").clone(), 4));
            storage.func_76659_c(new NibbleArray(section.func_74770_j("BlockLight").clone(), 4));
            storage.func_76666_d(new NibbleArray(section.func_74770_j("SkyLight").clone(), 4));

            // Every cell's raw 12-bit ID, the block byte plus the Add nibble shifted by 8, has to
            // match the ID of the block it resolves to, so an ID with no registered block rejects
            // the cube.
            for (int y = 0; y < 16; ++y)
            {
                for (int z = 0; z < 16; ++z)
                {
                    for (int x = 0; x < 16; ++x)
                    {
                        Block block = storage.func_150819_a(x, y, z);
                        int cellIndex = y << 8 | z << 4 | x;
                        int id = storage.func_76658_g()[cellIndex] & 255
                                | (storage.func_76660_i() == null ? 0 : storage.func_76660_i().func_76582_a(x, y, z) << 8);

                        if (block == null || Block.func_149682_b(block) != id)
                        {
                            throw new IOException("Unregistered block in native cube");
                        }
                    }
                }
            }

            // Recomputes the section's internal block and tick counters from the arrays that were
            // just loaded.
            storage.func_76672_e();
            loaded = storage;
        }

        NBTTagList tiles = level.func_150295_c("TileEntities", 10);

        if (level.func_74764_b("TileEntities") && !level.func_150297_b("TileEntities", 9))
        {
            throw new IOException("Invalid native tile entity list type");
        }

        for (int n = 0; n < tiles.func_74745_c(); ++n)
        {
            NBTTagCompound tile = tiles.func_150305_b(n);

            for (String key : new String[] {"x", "y", "z"})
            {
                if (!tile.func_150297_b(key, 3))
                {
                    throw new IOException("Invalid tile entity coordinates");
                }
            }

            // Shifting by 4 maps block coordinates to cube coordinates. For example, y = 17
            // belongs to cube 1, and any tile outside this exact cube fails the read.
            if (tile.func_74762_e("x") >> 4 != chunkX || tile.func_74762_e("y") >> 4 != cubeY || tile.func_74762_e("z") >> 4 != chunkZ)
            {
                throw new IOException("Tile entity does not belong to its native cube");
            }
        }

        // An empty "Sections" list loads nothing, so a section already held at this index is kept.
        if (loaded != null)
        {
            this.sections[i] = loaded;
        }

        this.cubes[i] = (NBTTagCompound)tag.func_74737_b();
    }

    private static void array(NBTTagCompound tag, String key, int size) throws IOException
    {
        if (!tag.func_150297_b(key, 7) || tag.func_74770_j(key).length != size)
        {
            throw new IOException("Invalid native section " + key);
        }
    }

    /**
     * Checks the layout opacityIndex() writes: for each of the 256 columns, a count of no more
     * than half the block height, then runs inside the profile that are ordered and not touching.
     * Starting previous at minimum Y - 2 lets the first run begin exactly at the minimum. After
     * that, each start must be at least the previous end + 2; a run ending at 3 means the next may
     * start at 5 but not at 4.
     */
    private void validateOpacityIndex(byte[] data) throws IOException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(data);

        for (int cell = 0; cell < 256; ++cell)
        {
            int count = readVarInt(in);
            int previous = profile.getMinimumY() - 2;

            if (count < 0 || count > profile.getBlockHeight() / 2)
            {
                throw new IOException("Invalid native opacity interval count");
            }

            for (int n = 0; n < count; ++n)
            {
                int start = readVarInt(in);
                int end = readVarInt(in);

                if (start < profile.getMinimumY() || end > profile.getMaximumY() || start > end || start <= previous + 1)
                {
                    throw new IOException("Native opacity intervals outside bounds or not ordered/disjoint");
                }

                previous = end;
            }
        }

        // Bytes left after the 256 columns also mark the data invalid.
        if (in.available() != 0)
        {
            throw new IOException("Trailing native opacity data");
        }
    }

    private static int readVarInt(ByteArrayInputStream in) throws IOException
    {
        int result = 0;

        for (int shift = 0; shift < 35; shift += 7)
        {
            int value = in.read();

            if (value < 0)
            {
                throw new IOException("Truncated native opacity data");
            }

            // On the fifth byte only the low 4 bits fit in a 32-bit int. Any higher bit, including
            // the continuation bit, rejects the value, so at most five bytes are ever read.
            if (shift == 28 && (value & 240) != 0)
            {
                throw new IOException("Invalid native opacity VarInt");
            }

            result |= (value & 127) << shift;

            if ((value & 128) == 0)
            {
                return result;
            }
        }

        throw new IOException("Oversize native opacity VarInt");
    }

    /**
     * The "v" key must be a byte equal to 1, and x and z must be ints equal to this column's
     * coordinates. Cube tags must also carry an int "y" equal to the cube coordinate.
     */
    private static void validatePosition(NBTTagCompound tag, int x, int y, int z, boolean cube) throws IOException
    {
        NBTTagCompound level = tag.func_74775_l("Level");

        if (!level.func_150297_b("v", 1) || level.func_74771_c("v") != 1
                || !level.func_150297_b("x", 3) || !level.func_150297_b("z", 3)
                || level.func_74762_e("x") != x || level.func_74762_e("z") != z
                || cube && (!level.func_150297_b("y", 3) || level.func_74762_e("y") != y))
        {
            throw new IOException("Wrong native storage version or position");
        }
    }

    public Chunk createAnvilChunk(World world)
    {
        profile.requireGameplayHeight();

        // A vanilla chunk holds exactly 16 sections, that is 256 blocks of height, so any other
        // profile height is refused.
        if (this.sections.length != 16)
        {
            throw new IllegalStateException("Anvil cannot hold extended Earth sections");
        }

        Chunk chunk = new Chunk(world, this.chunkX, this.chunkZ);
        // Only the array is copied; the chunk and this object keep referring to the same section
        // objects.
        chunk.func_76602_a(this.sections.clone());
        chunk.func_76616_a(this.column.func_74775_l("Level").func_74770_j("Biomes").clone());
        // Builds the chunk's height map and sky light from the sections. The flags then mark the
        // terrain as populated, the light as populated and the chunk as modified.
        chunk.func_76603_b();
        chunk.field_76646_k = true;
        chunk.field_150814_l = true;
        chunk.field_76643_l = true;
        return chunk;
    }
}
