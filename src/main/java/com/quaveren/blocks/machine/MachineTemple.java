/*
 * Runs a faction temple built from several blocks. Placing it on the server finds the core block
 * and checks the territory there. If that column is faction land with an owner, the core tile
 * records the owner and the faction's prestige gain rises by the temple rate. Breaking the core
 * block on faction land takes the rate back from the owner stored in the tile. Right-clicking
 * without sneaking opens GUI 30 at the core's position.
 */
package com.quaveren.blocks.machine;

import com.quaveren.blocks.BlockDummyable;
import com.quaveren.clowder.Clowder;
import com.quaveren.clowder.ClowderTerritory;
import com.quaveren.main.MainRegistry;
import com.quaveren.tileentity.machine.TileEntityMachineTemple;

import cpw.mods.fml.common.network.internal.FMLNetworkHandler;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public class MachineTemple extends BlockDummyable {

	public MachineTemple(Material mat) {
		super(mat);
	}

	@Override
	public TileEntity func_149915_a(World world, int meta) {
		// Only metadata 12 and above gets a temple tile, so owner data lives only on the core
		// block.
		if(meta >= 12) return new TileEntityMachineTemple();
		return null;
	}
	
	int[] dim = {5, 0, 6, 6, 8, 8};

	@Override
	public int[] getDimensions() {
		return this.dim;
	}

	@Override
	public int getOffset() {
		return 6;
	}	
	
	@Override
	public void func_149689_a(World world, int x, int y, int z, EntityLivingBase placer, ItemStack stack) {
		super.func_149689_a(world, x, y, z, placer, stack);
		// A temple built on faction land belongs to that faction and adds its rate to the faction's prestige gain.
		int[] core = world.field_72995_K ? null : findCore(world, x, y, z);
		// The core is null on the client, and on the server when no core is found, so nothing is
		// assigned in either case.
		if(core == null) return;
		ClowderTerritory.Ownership own = ClowderTerritory.getOwnerFromInts(world, core[0], core[2]);
		TileEntity tile = world.func_147438_o(core[0], core[1], core[2]);
		if(own!=null && own.zone == ClowderTerritory.Zone.FACTION && own.owner!=null && tile instanceof TileEntityMachineTemple) {
			((TileEntityMachineTemple)tile).owner = own.owner;
			own.owner.addPrestigeGen(Clowder.TempleRate(), world);
			// Marks the tile changed so the assigned owner is saved with it.
			tile.func_70296_d();
		}
	}

	@Override
	public void func_149749_a(World world, int x, int y, int z, Block block, int meta) {
		if(meta >= 12) {
			// Territory is looked up at the broken block's column, but the rate is taken back from
			// the owner stored in the tile.
			ClowderTerritory.Ownership own = ClowderTerritory.getOwnerFromInts(world, x, z);
			TileEntity tile = world.func_147438_o(x, y, z);
			if(own!=null && own.zone == ClowderTerritory.Zone.FACTION && tile instanceof TileEntityMachineTemple) {
				TileEntityMachineTemple temple = (TileEntityMachineTemple)tile;
				// Subtracts the same rate that placement added, so a temple placed and broken in
				// faction land leaves prestige gain where it started.
				if(temple.owner!=null) temple.owner.addPrestigeGen(-Clowder.TempleRate(), world);
			}
		}	
		
		// Runs after the refund so the temple tile can still be read at this position.
		super.func_149749_a(world, x, y, z, block, meta);
	}	
	
	@Override
	public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX, float hitY, float hitZ) {
		if(world.field_72995_K) {
			return true;
		} else if(!player.func_70093_af()) {
			int[] pos = findCore(world, x, y, z);
			if(pos == null)
				return false;
			FMLNetworkHandler.openGui(player, MainRegistry.instance, 30, world, pos[0], pos[1], pos[2]);
			return true;
		} else return true;
	}

}
