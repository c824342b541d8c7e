/*
 * Runs a trader block whose tile keeps an archive of older saved data and hands it to
 * PlayerTraderService for migration. Reading the tile fills the archive, and validation queues a
 * server-side migrate attempt. Breaking by a player, an explosion or an item drop is cancelled
 * while migrate returns non-null. A broken block with an archive drops itself as an item carrying
 * archive, source and migrated flag, and placing that item copies them into the new tile and tries
 * the migration again.
 */
package com.quaveren.blocks.machine;

import com.quaveren.blocks.ModBlocks;
import com.quaveren.shop.PlayerTraderService;
import com.quaveren.tdm.TDMServerTaskQueue;

import net.minecraft.block.Block;
import net.minecraft.block.BlockContainer;
import net.minecraft.block.material.Material;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.Explosion;
import net.minecraft.world.World;

public class PlayerTrader extends BlockContainer {
	
	public PlayerTrader() {
		super(Material.field_151573_f);
	}

	@Override
	public TileEntity func_149915_a(World world, int metadata) {
		return new Tile();
	}
	
	@Override
	public void func_149689_a(World world, int x, int y, int z, EntityLivingBase placer, ItemStack stack) {
		// Only on the server, and only for an item whose tag holds a compound named
		// PlayerTraderRecovery.
		if(!world.field_72995_K && stack.func_77942_o() && stack.func_77978_p().func_150297_b("PlayerTraderRecovery", 10)) {
			Tile tile = (Tile)world.func_147438_o(x, y, z);
			if(tile != null) {
				NBTTagCompound recovery = stack.func_77978_p().func_74775_l("PlayerTraderRecovery");
				// Copies the archive so the new tile does not share a tag with the item stack.
				tile.legacyArchive = (NBTTagCompound)recovery.func_74775_l("Archive").func_74737_b();
				tile.source = recovery.func_74779_i("Source");
				tile.marketMigrated = recovery.func_74767_n("Migrated");
				tile.func_70296_d();
				PlayerTraderService.migrate(tile);
			}
		}
	}

	@Override
	public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX, float hitY, float hitZ) {
		if(!world.field_72995_K && player instanceof EntityPlayerMP) {
			TileEntity tile = world.func_147438_o(x, y, z);
			if(tile instanceof Tile) PlayerTraderService.open((EntityPlayerMP)player, (Tile)tile);
		}
		// Returns true on both sides, so the click is always consumed.
		return true;
	}
	
	@Override
	public boolean removedByPlayer(World world, EntityPlayer player, int x, int y, int z, boolean willHarvest) {
		TileEntity tile = world.func_147438_o(x, y, z);
		// A non-null result from migrate makes this return false, and the block stays in place.
		if(!world.field_72995_K && tile instanceof Tile && PlayerTraderService.migrate((Tile)tile)!=null) return false;
		return super.removedByPlayer(world, player, x, y, z, willHarvest);
	}
	
	@Override
	public void onBlockExploded(World world, int x, int y, int z, Explosion explosion) {
		TileEntity tile = world.func_147438_o(x, y, z);
		if(!world.field_72995_K && tile instanceof Tile && PlayerTraderService.migrate((Tile)tile)!=null) return;
		super.onBlockExploded(world, x, y, z, explosion);
	}
	
	@Override
	public void func_149690_a(World world, int x, int y, int z, int metadata, float chance, int fortune) {
		TileEntity tile = world.func_147438_o(x, y, z);
		if(!world.field_72995_K && tile instanceof Tile && PlayerTraderService.migrate((Tile)tile)!=null) return;
		super.func_149690_a(world, x, y, z, metadata, chance, fortune);
	}
	
	@Override
	public void func_149749_a(World world, int x, int y, int z, Block block, int metadata) {
		if(!world.field_72995_K) {
			TileEntity raw = world.func_147438_o(x, y, z);
			if(raw instanceof Tile) {
				Tile tile = (Tile)raw;
				// The recovery item is dropped only when migrate returns non-null and an archive
				// exists, so the archived data leaves with the item.
				if(PlayerTraderService.migrate(tile)!=null && tile.legacyArchive != null) {
					ItemStack recovery = new ItemStack(this);
					NBTTagCompound tag = new NBTTagCompound();
					NBTTagCompound saved = new NBTTagCompound();
					saved.func_74782_a("Archive", tile.legacyArchive.func_74737_b());
					saved.func_74778_a("Source", tile.legacySource());
					saved.func_74757_a("Migrated", tile.marketMigrated);
					tag.func_74782_a("PlayerTraderRecovery", saved);
					recovery.func_77982_d(tag);
					world.func_72838_d(new EntityItem(world, x + 0.5D, y + 0.5D, z + 0.5D, recovery));
				}
				// Called for every trader tile on the server, whether or not a recovery item
				// dropped.
				PlayerTraderService.broken(tile);
			}
		}
		super.func_149749_a(world, x, y, z, block, metadata);
	}

	public static class Tile extends TileEntity {

		/**
		 * Null when nothing is left to migrate.
		 */
		public NBTTagCompound legacyArchive;
		public boolean marketMigrated;
		public String source = "";
		public String migrationProblem = "";

		@Override
		public boolean canUpdate() {
			return false;
		}

		@Override
		public void func_145829_t() {
			super.func_145829_t();
			// Skips scheduling on the client, before the world is set, or when nothing is
			// archived.
			if(field_145850_b == null || field_145850_b.field_72995_K || legacyArchive == null) return;
			TDMServerTaskQueue.schedule(new Runnable() {
				@Override
				public void run() {
					// Checks valid() again because the task runs later, when the tile may have
					// been unloaded, replaced or broken.
					if(valid() && !field_145850_b.field_72995_K) PlayerTraderService.migrate(Tile.this);
				}
			});
		}

		public String legacySource() {
			// Built once from dimension id and coordinates, then cached. Dimension 0 at 10, 64, -5
			// gives "0:10:64:-5".
			if(source.isEmpty() && field_145850_b != null) {
				source = field_145850_b.field_73011_w.field_76574_g + ":" + field_145851_c + ":" + field_145848_d + ":" + field_145849_e;
			}
			return source;
		}

		@Override
		public void func_145839_a(NBTTagCompound tag) {
			super.func_145839_a(tag);
			// tiles saved before the market terminal keep their whole NBT as the archive
			legacyArchive = !tag.func_74767_n("GlobalMarketTerminal") ?
				(NBTTagCompound)tag.func_74737_b() :
				tag.func_150297_b("LegacyInventory", 10) ?
					(NBTTagCompound)tag.func_74775_l("LegacyInventory").func_74737_b() :
					null;
			// A save without this key leaves source empty, so legacySource builds it again.
			source = tag.func_74779_i("LegacySource");
			marketMigrated = tag.func_74767_n("MarketMigrated");
		}

		@Override
		public void func_145841_b(NBTTagCompound tag) {
			super.func_145841_b(tag);
			// This marker makes the next read take the archive from LegacyInventory instead of
			// from the whole tag.
			tag.func_74757_a("GlobalMarketTerminal", true);
			tag.func_74757_a("MarketMigrated", marketMigrated);
			tag.func_74778_a("LegacySource", legacySource());
			// With no archive the key is left out, so the next read sets legacyArchive to null.
			if(legacyArchive != null) tag.func_74782_a("LegacyInventory", legacyArchive.func_74737_b());
		}

		public boolean valid() {
			// The chunk check uses chunk coordinates, so x = 37 gives chunk 2. The last two checks
			// require that the block here is still the trader and that this exact tile instance is
			// still the one in the world.
			return !func_145837_r() && field_145850_b != null
				&& field_145850_b.func_72863_F().func_73149_a(field_145851_c >> 4, field_145849_e >> 4)
				&& field_145850_b.func_147439_a(field_145851_c, field_145848_d, field_145849_e) == ModBlocks.player_trader
				&& field_145850_b.func_147438_o(field_145851_c, field_145848_d, field_145849_e) == this;
		}
	}
}
