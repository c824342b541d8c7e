// Stand-in for Minecraft 1.7.10's Blocks: the vanilla blocks the 1.7.10 code names, the same objects as 1.16's.
package net.minecraft.init;

import net.minecraft.block.Block;

public class Blocks {
    /** ender_chest */
    public static final Block field_150477_bB = net.minecraft.block.Blocks.ENDER_CHEST;
    /** hopper */
    public static final Block field_150438_bZ = net.minecraft.block.Blocks.field_150438_bZ;
}
