// Stand-in for Minecraft 1.7.10's ItemBlock: the item of a block (1.16's BlockItem is one).
package net.minecraft.item;

import net.minecraft.block.Block;

public class ItemBlock extends Item {
    /** field_150939_a: the block */
    public final Block field_150939_a;

    public ItemBlock(Block block) { this(block, new Item.Properties()); }
    protected ItemBlock(Block block, Item.Properties properties) { super(properties); field_150939_a = block; }
}
