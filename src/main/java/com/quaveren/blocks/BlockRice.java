package com.quaveren.blocks;

import com.quaveren.items.ModItems;

import net.minecraft.block.BlockCrops;
import net.minecraft.item.Item;

/** The rice crop that ItemRice plants on farmland; it drops rice, the seed and the crop in one. */
public class BlockRice extends BlockCrops {

	@Override
	protected Item func_149866_i() {
		return ModItems.rice;
	}

	@Override
	protected Item func_149865_P() {
		return ModItems.rice;
	}
}
