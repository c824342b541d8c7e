// Stand-in for Minecraft's Chunk: every chunk of the flat world is always loaded.
package net.minecraft.world.chunk;

import net.minecraft.world.World;

public class Chunk {
    public final int field_76635_g;
    public final int field_76647_h;

    /** worldObj */
    public World field_76637_e;

    public Chunk(int x, int z) { field_76635_g = x; field_76647_h = z; }
    public Chunk(World world, int x, int z) { this(x, z); field_76637_e = world; }
}
