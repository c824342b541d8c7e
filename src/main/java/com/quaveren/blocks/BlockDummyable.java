package com.quaveren.blocks;

import com.quaveren.handler.MultiblockHandler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.BlockContainer;
import net.minecraft.block.material.Material;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.MathHelper;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

/**
 * A multiblock: the core, {@link #getOffset()} blocks from the placed block away from the placer,
 * has metadata 10 + its facing (12 to 15) and the tile entity; the rest of the box given by
 * {@link #getDimensions()} is filled with dummy parts of the same block, whose metadata is the
 * facing. Breaking any part removes the whole building.
 */
public abstract class BlockDummyable extends BlockContainer {

	/** Set while a building is being removed, so the parts removed with it do not look for it again. */
	private static boolean removing;

	public BlockDummyable(Material material) {
		super(material);
	}

	/** Extents from the core {up, down, z-, z+, x-, x+} for a core facing north. */
	public abstract int[] getDimensions();

	public abstract int getOffset();

	private int[] box(int meta) {
		return MultiblockHandler.rotate(getDimensions(), ForgeDirection.getOrientation(meta - 10));
	}

	/** Every position of the building whose core, with this metadata, is at x, y, z. */
	private List<int[]> cells(int x, int y, int z, int meta) {
		int[] d = box(meta);
		List<int[]> cells = new ArrayList<>();
		for (int a = x - d[4]; a <= x + d[5]; a++)
			for (int b = y - d[1]; b <= y + d[0]; b++)
				for (int c = z - d[2]; c <= z + d[3]; c++) cells.add(new int[] { a, b, c });
		return cells;
	}

	private static boolean at(int[] cell, int x, int y, int z) {
		return cell[0] == x && cell[1] == y && cell[2] == z;
	}

	/** The core {x, y, z} of the building this part belongs to, or null when there is none. */
	public int[] findCore(World world, int x, int y, int z) {
		int reach = 0;
		for (int d : getDimensions()) reach = Math.max(reach, d);
		for (int a = x - reach; a <= x + reach; a++) {
			for (int b = y - reach; b <= y + reach; b++) {
				for (int c = z - reach; c <= z + reach; c++) {
					int meta = world.func_72805_g(a, b, c);
					if (meta < 12 || world.func_147439_a(a, b, c) != this) continue;
					int[] d = box(meta);
					if (x >= a - d[4] && x <= a + d[5] && y >= b - d[1] && y <= b + d[0] && z >= c - d[2] && z <= c + d[3]) return new int[] { a, b, c };
				}
			}
		}
		return null;
	}

	@Override
	public void func_149689_a(World world, int x, int y, int z, EntityLivingBase placer, ItemStack stack) {
		if (world.field_72995_K) return;
		int rot = MathHelper.func_76128_c((double) (placer.field_70177_z * 4.0F / 360.0F) + 0.5D) & 3;
		int facing = rot == 0 ? 3 : rot == 1 ? 4 : rot == 2 ? 2 : 5;
		// The core stands getOffset() blocks away from the placer, so the building starts at the placed block.
		ForgeDirection away = ForgeDirection.getOrientation(facing);
		int cx = x + away.offsetX * getOffset(), cz = z + away.offsetZ * getOffset();
		List<int[]> cells = cells(cx, y, cz, 10 + facing);
		for (int[] c : cells) {
			if (!at(c, x, y, z) && !world.func_147437_c(c[0], c[1], c[2])) {
				// No room: the block goes back to the placer.
				world.func_147468_f(x, y, z);
				if (placer instanceof EntityPlayer) ((EntityPlayer) placer).field_71071_by.func_70441_a(new ItemStack(this));
				return;
			}
		}
		for (int[] c : cells) if (!at(c, cx, y, cz)) world.func_147465_d(c[0], c[1], c[2], this, facing, 3);
		world.func_147465_d(cx, y, cz, this, 10 + facing, 3);
	}

	@Override
	public void func_149749_a(World world, int x, int y, int z, Block block, int meta) {
		// The broken block is already gone: a broken core is the building's own core.
		int[] core = removing ? null : meta >= 12 ? new int[] { x, y, z } : findCore(world, x, y, z);
		if (core != null) {
			removing = true;
			try {
				for (int[] c : cells(core[0], core[1], core[2], meta >= 12 ? meta : world.func_72805_g(core[0], core[1], core[2])))
					if (!at(c, x, y, z) && world.func_147439_a(c[0], c[1], c[2]) == this) world.func_147468_f(c[0], c[1], c[2]);
			} finally {
				removing = false;
			}
		}
		super.func_149749_a(world, x, y, z, block, meta);
	}
}
