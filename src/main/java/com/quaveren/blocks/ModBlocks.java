/*
 * Builds and registers the blocks of the 1.7.10 side, then the tile entity classes their cores and
 * props use, under "hfr_" ids. Most machines, props and walls are MachineStructure instances that
 * differ only in extents {up, down, z-, z+, x-, x+}, tile supplier, GUI id and render type. The
 * helper register sets the unlocalized name and hardness 2.0 and registers under "tile." plus the
 * name. Six blocks are read from Xenofactions holders instead of being registered here.
 */
package com.quaveren.blocks;

import com.quaveren.blocks.machine.PlayerTrader;
import com.quaveren.blocks.clowder.Cap;
import com.quaveren.blocks.clowder.FactionBanner;
import com.quaveren.blocks.clowder.FlagBig;
import com.quaveren.blocks.clowder.LargeFactionFlag;
import com.quaveren.blocks.machine.MachineStructure;
import com.quaveren.blocks.machine.MachineTemple;
import com.quaveren.items.ItemBlockFactionDecoration;
import com.quaveren.main.Xenofactions;
import com.quaveren.tileentity.TileEntityDebug;
import com.quaveren.tileentity.TileEntityFactionLeaderboard;
import com.quaveren.tileentity.TileEntityWallImage;
import com.quaveren.tileentity.clowder.TileEntityCap;
import com.quaveren.tileentity.clowder.TileEntityFactionDecoration;
import com.quaveren.tileentity.clowder.TileEntityFlagBig;
import com.quaveren.tileentity.machine.TileEntityMachineFactory;
import com.quaveren.tileentity.machine.TileEntityMachineGrainmill;
import com.quaveren.tileentity.machine.TileEntityMachineNet;
import com.quaveren.tileentity.machine.TileEntityMachineTemple;
import com.quaveren.tileentity.machine.TileEntityMachineUni;
import com.quaveren.tileentity.prop.TileEntityProp;
import com.quaveren.tileentity.prop.TileEntityStatue;

import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

/**
 * The 1.7.10 half's blocks, made and registered at pre-init with their tile entities. The blocks
 * the 1.16 half already registers (city and conquest flags, officer chest, warp tent, foundation,
 * asphalt) are those same blocks.
 */
public class ModBlocks {

	/**
	 * Static fields stay null until mainRegistry has assigned them.
	 */
	public static Block factionLeaderboard, block_debug;
	public static Block rice;
	public static Block asphalt, uni_foundation, clowder_flag, clowder_conquerer, officer_chest, tp_tent;
	public static Block clowder_cap, clowder_flag_big, faction_banner, large_faction_flag;
	public static Block machine_net, machine_uni, machine_grainmill, machine_factory, machine_temple;
	public static Block machine_market, faction_market, barricade;
	public static Block player_trader;
	public static Block statue, hesco_block, stone_wall, brick_wall, great_wall, berlin_wall, palisade;

	public static void mainRegistry() {
		factionLeaderboard = new BlockFactionLeaderboard();
		GameRegistry.registerBlock(factionLeaderboard, "tile.faction_leaderboard");
		GameRegistry.registerTileEntity(TileEntityFactionLeaderboard.class, "hfr_faction_leaderboard");

		// A null item class registers no item block, so the crop has no item form of its own. It
		// also keeps the default hardness, since register is not used.
		rice = GameRegistry.registerBlock(new BlockRice().func_149663_c("rice"), null, "tile.rice");
		// These fields are only read from the Xenofactions holders; nothing here registers them
		// again.
		asphalt = Xenofactions.ASPHALT.get();
		uni_foundation = Xenofactions.FOUNDATION.get();
		clowder_flag = Xenofactions.CITY.get();
		clowder_conquerer = Xenofactions.CONQUEST.get();
		officer_chest = Xenofactions.OFFICER_CHEST.get();
		tp_tent = Xenofactions.TENT.get();

		block_debug = register(new BlockDebug(Material.field_151573_f), "block_debug");
		clowder_cap = register(new Cap(Material.field_151573_f), "clowder_cap");
		clowder_flag_big = register(new FlagBig(Material.field_151573_f), "clowder_flag_big");

		// The decorations use ItemBlockFactionDecoration as their item and hardness 1.0, not the
		// 2.0 that register sets.
		faction_banner = GameRegistry.registerBlock(new FactionBanner().func_149663_c("faction_banner").func_149711_c(1.0F),
			ItemBlockFactionDecoration.class, "tile.faction_banner");
		large_faction_flag = GameRegistry.registerBlock(new LargeFactionFlag().func_149663_c("large_faction_flag").func_149711_c(1.0F),
			ItemBlockFactionDecoration.class, "tile.large_faction_flag");

		// All zero extents make a single-block building. For machine_uni {3,0,2,2,2,2}, x and z
		// each span 5 blocks and y spans 4 (the core layer plus 3 up), so 100 cells.
		// MachineStructure's offset is 0, so the core is the placed block.
		machine_net = register(new MachineStructure(Material.field_151573_f, new int[] { 0, 0, 0, 0, 0, 0 }, TileEntityMachineNet::new, 10, -1), "machine_net");
		machine_uni = register(new MachineStructure(Material.field_151573_f, new int[] { 3, 0, 2, 2, 2, 2 }, TileEntityMachineUni::new, 15, -1), "machine_uni");
		machine_grainmill = register(new MachineStructure(Material.field_151575_d, new int[] { 5, 0, 1, 1, 1, 1 }, TileEntityMachineGrainmill::new, 20, -1), "machine_grainmill");
		// The temple has its own block class, so its shape and tile come from MachineTemple, not
		// from arguments here.
		machine_temple = register(new MachineTemple(Material.field_151576_e), "machine_temple");
		machine_factory = register(new MachineStructure(Material.field_151573_f, new int[] { 2, 0, 2, 2, 2, 2 }, TileEntityMachineFactory::new, 25, -1), "machine_factory");

		// The markets are plain BlockGeneric blocks of wood material, with no tile entity
		// registered for them here.
		machine_market = register(new BlockGeneric(Material.field_151575_d), "machine_market");
		faction_market = register(new BlockGeneric(Material.field_151575_d), "faction_market");
		// The barricade is drawn as sandbags (block renderer 10006).
		barricade = register(new BlockGeneric(Material.field_151580_n) {
			@Override
			public int func_149645_b() {
				return 10006;
			}
		}, "barricade");
		player_trader = register(new PlayerTrader(), "player_trader");
		// The trader's tile is a nested class of its block, registered beside it rather than in
		// the list below.
		GameRegistry.registerTileEntity(PlayerTrader.Tile.class, "hfr_player_trader");

		// GUI -1 makes a click return false and open nothing. Render type -1 leaves drawing to the
		// tile's renderer. Extents {2,0,...} make a column 3 blocks tall.
		statue = register(new MachineStructure(Material.field_151576_e, new int[] { 2, 0, 0, 0, 0, 0 }, TileEntityStatue::new, -1, -1), "statue");
		hesco_block = register(new MachineStructure(Material.field_151576_e, new int[] { 1, 0, 0, 0, 0, 0 }, TileEntityProp::new, -1, -1), "hesco_block");
		// The walls are drawn by their block renderers: palisade 10002, walls 10003, Berlin wall 10004.
		stone_wall = register(wall(Material.field_151576_e, 10003), "stone_wall");
		brick_wall = register(wall(Material.field_151576_e, 10003), "brick_wall");
		great_wall = register(wall(Material.field_151576_e, 10003), "great_wall");
		berlin_wall = register(wall(Material.field_151576_e, 10004), "berlin_wall");
		palisade = register(wall(Material.field_151575_d, 10002), "palisade");

		// These ids are the names saved tile entities are stored under, so renaming one stops
		// existing tiles of that class from loading.
		GameRegistry.registerTileEntity(TileEntityDebug.class, "hfr_debug");
		GameRegistry.registerTileEntity(TileEntityCap.class, "hfr_clowder_cap");
		GameRegistry.registerTileEntity(TileEntityFlagBig.class, "hfr_clowder_flag_big");
		GameRegistry.registerTileEntity(TileEntityFactionDecoration.class, "hfr_faction_decoration");
		GameRegistry.registerTileEntity(TileEntityMachineNet.class, "hfr_machine_net");
		GameRegistry.registerTileEntity(TileEntityMachineUni.class, "hfr_machine_uni");
		GameRegistry.registerTileEntity(TileEntityMachineGrainmill.class, "hfr_machine_grainmill");
		GameRegistry.registerTileEntity(TileEntityMachineFactory.class, "hfr_machine_factory");
		GameRegistry.registerTileEntity(TileEntityMachineTemple.class, "hfr_machine_temple");
		GameRegistry.registerTileEntity(TileEntityStatue.class, "hfr_statue");
		GameRegistry.registerTileEntity(TileEntityProp.class, "hfr_prop");
		GameRegistry.registerTileEntity(TileEntityWallImage.class, "hfr_wall_image");
	}

	private static Block wall(Material material, int renderType) {
		// The extents {2,0,0,0,1,1} make 3 blocks across x, 3 up and 1 deep for a north-facing
		// core: 9 cells, rotated with the facing chosen at placement.
		return new MachineStructure(material, new int[] { 2, 0, 0, 0, 1, 1 }, TileEntityProp::new, -1, renderType);
	}

	private static Block register(Block block, String name) {
		// The name is set on the block before registering, so the unlocalized name and the
		// registry name "tile." plus the name stay paired.
		return GameRegistry.registerBlock(block.func_149663_c(name).func_149711_c(2.0F), "tile." + name);
	}
}
