/*
 * Seed item that plants `ModBlocks.rice`, accepting only `Blocks.field_150458_ak` as soil.
 */
package com.quaveren.items;

import com.quaveren.blocks.ModBlocks;

import net.minecraft.init.Blocks;
import net.minecraft.item.ItemSeeds;

public class ItemRice extends ItemSeeds {

	public ItemRice() {
		super(ModBlocks.rice, Blocks.field_150458_ak);
	}

}
