// Stand-in for Minecraft's Chunk: every chunk of the flat world is always loaded.
package net.minecraft.world.chunk;

public class Chunk {
    public final int field_76635_g;
    public final int field_76647_h;

    public Chunk(int x, int z) { field_76635_g = x; field_76647_h = z; }
}
