/*
 * Builds a localized size string for structure blocks, so a block or an item stack can report its
 * width, height and depth, and anything unrecognised yields null. The three-int overload formats
 * the extents through the hfr.structure.size key, and axes supplies the matching
 * hfr.structure.axes label.
 */
package com.quaveren.blocks;

import com.quaveren.blocks.clowder.LargeFactionFlag;

import net.minecraft.block.Block;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.util.StatCollector;

public final class StructureInfo
{
    private StructureInfo()
    {
    }

    public static String size(Block block)
    {
        if (block instanceof BlockDummyable)
        {
            // Each extent is two offsets plus the block's own cell: indices 4 and 5 give x, 0 and
            // 1 give y, and 2 and 3 give z. For example, d = {2,0,1,1,1,1} yields 3 by 3 by 3.
            int[] d = ((BlockDummyable) block).getDimensions();
            return size(d[4] + d[5] + 1, d[0] + d[1] + 1, d[2] + d[3] + 1);
        }
        else if (block instanceof LargeFactionFlag)
        {
            // The height comes from LargeFactionFlag.HEIGHT, so it follows the pole's length.
            return size(3, LargeFactionFlag.HEIGHT, 1);
        }
        else if (block == ModBlocks.machine_net || block == ModBlocks.clowder_flag
            || block == ModBlocks.clowder_conquerer || block == ModBlocks.clowder_cap
            || block == ModBlocks.clowder_flag_big || block == ModBlocks.barricade
            || block == ModBlocks.faction_banner || block == ModBlocks.officer_chest
            || block == ModBlocks.machine_market || block == ModBlocks.faction_market
            || block == ModBlocks.player_trader)
        {
            return size(1, 1, 1);
        }
        else
        {
            return null;
        }
    }

    public static String size(ItemStack stack)
    {
        return stack != null && stack.func_77973_b() instanceof ItemBlock
                ? size(Block.func_149634_a(stack.func_77973_b())) : null;
    }

    private static String size(int x, int y, int z)
    {
        return StatCollector.func_74837_a("hfr.structure.size", x, y, z);
    }

    public static String axes()
    {
        return StatCollector.func_74838_a("hfr.structure.axes");
    }
}
