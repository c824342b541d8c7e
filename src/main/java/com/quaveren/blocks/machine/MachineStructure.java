package com.quaveren.blocks.machine;

import com.quaveren.blocks.BlockDummyable;
import com.quaveren.main.MainRegistry;

import cpw.mods.fml.common.network.internal.FMLNetworkHandler;

import java.util.function.Supplier;

import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

/**
 * The machines and props that have no block class of their own: a building of the given extents
 * whose core holds the given tile entity, opening the given GUI when clicked (none when it is -1),
 * drawn by its tile's renderer (render type -1) or by the block renderer of the given render type.
 */
public class MachineStructure extends BlockDummyable {

	private final int[] dim;
	private final Supplier<TileEntity> tile;
	private final int gui, renderType;

	public MachineStructure(Material mat, int[] dim, Supplier<TileEntity> tile, int gui, int renderType) {
		super(mat);
		this.dim = dim;
		this.tile = tile;
		this.gui = gui;
		this.renderType = renderType;
	}

	@Override
	public int func_149645_b() {
		return renderType;
	}

	@Override
	public boolean func_149662_c() {
		return false;
	}

	@Override
	public boolean func_149686_d() {
		return false;
	}

	@Override
	public TileEntity func_149915_a(World world, int meta) {
		return meta >= 12 ? tile.get() : null;
	}

	@Override
	public int[] getDimensions() {
		return dim;
	}

	@Override
	public int getOffset() {
		return 0;
	}

	@Override
	public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX, float hitY, float hitZ) {
		if (gui < 0 || player.func_70093_af()) return false;
		if (world.field_72995_K) return true;
		int[] pos = findCore(world, x, y, z);
		if (pos == null) return false;
		FMLNetworkHandler.openGui(player, MainRegistry.instance, gui, world, pos[0], pos[1], pos[2]);
		return true;
	}
}
