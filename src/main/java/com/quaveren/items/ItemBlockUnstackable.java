package com.quaveren.items;

import net.minecraft.block.Block;
import net.minecraft.item.ItemBlock;

/**
 * Block item whose items sit one per slot.
 */
public class ItemBlockUnstackable extends ItemBlock {

	/** Limits the maximum stack size to one. */
	public ItemBlockUnstackable(Block block) {
		super(block);
		this.func_77625_d(1);
	}
}
