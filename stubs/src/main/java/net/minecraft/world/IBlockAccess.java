// Stand-in for Minecraft 1.7.10's IBlockAccess: what can read blocks by position (the World is one).
package net.minecraft.world;

public interface IBlockAccess {
    /** getBlockMetadata */
    int func_72805_g(int x, int y, int z);
    /** getLightBrightnessForSkyBlocks */
    int func_72802_i(int x, int y, int z, int minimum);
}
