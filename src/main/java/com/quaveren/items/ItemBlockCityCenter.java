package com.quaveren.items;

import com.quaveren.blocks.ModBlocks;

import net.minecraftforge.common.util.BlockSnapshot;

/**
 * The 1.7.10 name of the city centre's block item; the game places city centres through the 1.16
 * CityCenterItem, whose founding check judges the land itself.
 */
public final class ItemBlockCityCenter {
	private ItemBlockCityCenter() {}

	/** Whether the placement put down a city centre, which founds (or moves) a city. */
	public static boolean isFoundingPlacement(BlockSnapshot snapshot) {
		return snapshot != null && ModBlocks.clowder_flag != null && snapshot.getCurrentBlock().func_177230_c() == ModBlocks.clowder_flag;
	}
}
