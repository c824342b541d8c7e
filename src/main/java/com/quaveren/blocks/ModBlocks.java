package com.quaveren.blocks;

import com.quaveren.tileentity.TileEntityFactionLeaderboard;

import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.block.Block;

/** The 1.7.10 half's blocks, made and registered at pre-init with their tile entities. */
public class ModBlocks {

	public static Block factionLeaderboard;

	public static void mainRegistry() {
		factionLeaderboard = new BlockFactionLeaderboard();
		GameRegistry.registerBlock(factionLeaderboard, "tile.faction_leaderboard");
		GameRegistry.registerTileEntity(TileEntityFactionLeaderboard.class, "hfr_faction_leaderboard");
	}
}
