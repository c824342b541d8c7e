// Stand-in for Minecraft 1.7.10's Blocks: the vanilla blocks the 1.7.10 code names, the same objects as 1.16's.
package net.minecraft.init;

import net.minecraft.block.Block;

public class Blocks {
    /** ender_chest */
    public static final Block field_150477_bB = net.minecraft.block.Blocks.ENDER_CHEST;
    public static final Block field_150350_a = net.minecraft.block.Blocks.field_150350_a; // air
    public static final Block field_150348_b = net.minecraft.block.Blocks.field_150348_b; // stone
    public static final Block field_150346_d = net.minecraft.block.Blocks.field_150346_d; // dirt
    public static final Block field_150349_c = net.minecraft.block.Blocks.field_196658_i; // grass
    public static final Block field_150357_h = net.minecraft.block.Blocks.field_150357_h; // bedrock
    public static final Block field_150355_j = net.minecraft.block.Blocks.field_150355_j; // water
    public static final Block field_150359_w = net.minecraft.block.Blocks.field_150359_w; // glass
    public static final Block field_150351_n = net.minecraft.block.Blocks.field_150351_n; // gravel
    public static final Block field_150344_f = net.minecraft.block.Blocks.field_150344_f; // oak_planks
    public static final Block field_150432_aD = net.minecraft.block.Blocks.field_150432_aD; // ice
    public static final Block field_150464_aj = net.minecraft.block.Blocks.field_150464_aj; // wheat
    public static final Block field_150469_bN = net.minecraft.block.Blocks.field_150469_bN; // potatoes
    public static final Block field_150459_bM = net.minecraft.block.Blocks.field_150459_bM; // carrots
    public static final Block field_150458_ak = net.minecraft.block.Blocks.field_150458_ak; // farmland
    public static final Block field_150433_aE = net.minecraft.block.Blocks.field_150433_aE; // snow_block
    public static final Block field_150431_aC = net.minecraft.block.Blocks.field_150431_aC; // snow
    public static final Block field_150417_aV = net.minecraft.block.Blocks.field_150417_aV; // stone_bricks
    public static final Block field_150405_ch = net.minecraft.block.Blocks.field_150405_ch; // terracotta
    public static final Block field_150354_m = net.minecraft.block.Blocks.field_150354_m; // sand
    public static final Block field_150336_V = net.minecraft.block.Blocks.field_150336_V; // bricks
    public static final Block field_150330_I = net.minecraft.block.Blocks.field_150330_I; // dead_bush
    public static final Block field_150329_H = net.minecraft.block.Blocks.field_150329_H; // grass
    public static final Block field_150328_O = net.minecraft.block.Blocks.field_150328_O; // poppy
    public static final Block field_150327_N = net.minecraft.block.Blocks.field_150327_N; // dandelion
    /** hopper */
    public static final Block field_150438_bZ = net.minecraft.block.Blocks.field_150438_bZ;
}
