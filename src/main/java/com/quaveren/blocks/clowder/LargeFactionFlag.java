/*
 * A multi-block flagpole. Placing the base stores the placer's rotation (0 to 3) in its metadata
 * and stacks HEIGHT - 1 shaft blocks above it with metadata level + 3. Only the base holds a
 * TileEntityFactionDecoration. A shaft block finds its base by subtracting meta - 3 from its y.
 * Neighbour updates use this to clear orphaned segments, and removal uses it to clear the whole
 * column. The removing flag stops that teardown from reacting to the removals it causes.
 */
package com.quaveren.blocks.clowder;

import com.quaveren.tileentity.clowder.TileEntityFactionDecoration;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.BlockContainer;
import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MathHelper;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

// Metadata 0-3 marks the base block (its rotation), higher values mark shaft segments at (level + 3).
public final class LargeFactionFlag extends BlockContainer
{
	/**
	 * Counts every cell including the base, so the top segment has metadata 3 + HEIGHT - 1 = 13.
	 */
	public static final int HEIGHT = 11;
	public static final int CLOTH_REACH = 2;

	/**
	 * This flag is held on the block instance, not per position.
	 */
	private boolean removing;

	public LargeFactionFlag()
	{
		super(Material.field_151573_f);
	}

	@Override
	public boolean hasTileEntity(int meta)
	{
		return meta < 4;
	}

	@Override
	public TileEntity func_149915_a(World world, int meta)
	{
		return meta < 4 ? new TileEntityFactionDecoration() : null;
	}

	@Override
	public int func_149645_b()
	{
		return -1;
	}

	@Override
	public boolean func_149662_c()
	{
		return false;
	}

	@Override
	public boolean func_149686_d()
	{
		return false;
	}

	@Override
	public int func_149692_a(int meta)
	{
		return 0;
	}

	public static int rotation(EntityLivingBase placer)
	{
		return MathHelper.func_76128_c((double) (placer.field_70177_z * 4.0F / 360.0F) + 0.5D) & 3;
	}

	/**
	 * With clothZ, this turns a rotation into a unit offset: 0 gives (0,-1), 1 gives (-1,0), 2
	 * gives (0,1) and 3 gives (1,0).
	 */
	public static int clothX(int rotation)
	{
		return rotation == 1 ? -1 : rotation == 3 ? 1 : 0;
	}

	public static int clothZ(int rotation)
	{
		return rotation == 0 ? -1 : rotation == 2 ? 1 : 0;
	}

	@Override
	public boolean func_149742_c(World world, int x, int y, int z)
	{
		// The base needs a solid top below it and room for all HEIGHT cells under the world
		// height. With a limit of 256, y may be at most 245.
		return super.func_149742_c(world, x, y, z)
			&& y >= 1
			&& y + HEIGHT - 1 < world.func_72800_K()
			&& world.isSideSolid(x, y - 1, z, ForgeDirection.UP);
	}

	@Override
	public void func_149689_a(World world, int x, int y, int z,
			EntityLivingBase placer, ItemStack stack)
	{
		if (world.field_72995_K)
		{
			return;
		}

		world.func_72921_c(x, y, z, rotation(placer), 2);

		for (int dy = 1; dy < HEIGHT; ++dy)
		{
			// Levels 1 to 10 get metadata 4 to 13, which never overlaps the base's 0 to 3.
			world.func_147465_d(x, y + dy, z, this, dy + 3, 2);
		}

		FactionBanner.bind(world, x, y, z, placer);
	}

	@Override
	public void func_149719_a(IBlockAccess world, int x, int y, int z)
	{
		int meta = world.func_72805_g(x, y, z);

		if (meta < 4)
		{
			func_149676_a(0.0F, 4.0F / 64.0F, 0.0F, 1.0F, 1.0F, 1.0F);
		}
		else
		{
			func_149676_a(7.0F / 16.0F, 0.0F,
				7.0F / 16.0F,
				9.0F / 16.0F, meta == 3 + HEIGHT - 1 ? (4.0F / 16.0F) : 1.0F,
				9.0F / 16.0F);
		}
	}

	@Override
	public AxisAlignedBB func_149668_a(World world, int x, int y, int z)
	{
		if (world.func_72805_g(x, y, z) < 4)
		{
			return foot(x, y, z);
		}
		else
		{
			// The shaft bounds are refreshed from the metadata before the superclass builds the
			// box from them.
			func_149719_a(world, x, y, z);
			return super.func_149668_a(world, x, y, z);
		}
	}

	private AxisAlignedBB foot(int x, int y, int z)
	{
		return AxisAlignedBB.func_72330_a(x, y + 4.0 / 64.0, z,
			x + 1, y + 5.0 / 16.0, z + 1);
	}

	private AxisAlignedBB shaft(int x, int y, int z)
	{
		return AxisAlignedBB.func_72330_a(x + 7.0 / 16.0, y + 4.0 / 16.0, z + 7.0 / 16.0,
			x + 9.0 / 16.0, y + 1, z + 9.0 / 16.0);
	}

	@Override
	public MovingObjectPosition func_149731_a(World world, int x, int y, int z, Vec3 origin, Vec3 target)
	{
		if (world.func_72805_g(x, y, z) >= 4)
		{
			return super.func_149731_a(world, x, y, z, origin, target);
		}

		// the base is hit through either its foot or the bottom of the shaft, whichever is closer
		MovingObjectPosition footHit = foot(x, y, z).func_72327_a(origin, target);
		MovingObjectPosition shaftHit = shaft(x, y, z).func_72327_a(origin, target);
		// The nearer hit to the ray origin wins. It is then reissued at this block's position so
		// the base is selected as one block.
		MovingObjectPosition hit = footHit == null ? shaftHit
			: shaftHit == null ? footHit
			: origin.func_72436_e(footHit.field_72307_f) <= origin.func_72436_e(shaftHit.field_72307_f) ? footHit : shaftHit;

		return hit == null ? null : new MovingObjectPosition(x, y, z, hit.field_72310_e, hit.field_72307_f);
	}

	@Override
	public void func_149743_a(World world, int x, int y, int z, AxisAlignedBB query, List boxes, Entity entity)
	{
		int meta = world.func_72805_g(x, y, z);
		if (meta >= 4)
		{
			super.func_149743_a(world, x, y, z, query, boxes, entity);
			return;
		}

		AxisAlignedBB foot = foot(x, y, z);
		AxisAlignedBB shaft = shaft(x, y, z);

		if (query.func_72326_a(foot)) boxes.add(foot);
		if (query.func_72326_a(shaft)) boxes.add(shaft);
	}

	@Override
	public void func_149695_a(World world, int x, int y, int z, Block neighbor)
	{
		if (world.field_72995_K || removing || world.restoringBlockSnapshots)
		{
			return;
		}

		int meta = world.func_72805_g(x, y, z);
		// For example, a segment with meta 7 has its base four cells down.
		int bottom = meta < 4 ? y : y - (meta - 3);

		if (meta < 4)
		{
			if (!world.isSideSolid(x, y - 1, z, ForgeDirection.UP))
			{
				world.func_147480_a(x, y, z, true);
			}
		}
		else if (world.func_147439_a(x, bottom, z) != this || world.func_72805_g(x, bottom, z) >= 4)
		{
			world.func_147468_f(x, y, z);
		}
	}

	@Override
	public void func_149749_a(World world, int x, int y, int z, Block old, int meta)
	{
		if (!world.field_72995_K && !removing && !world.restoringBlockSnapshots)
		{
			int bottom = meta < 4 ? y : y - (meta - 3);

			// Teardown runs for a broken base, or for a segment whose base is still intact at the
			// computed position.
			if (meta < 4 || world.func_147439_a(x, bottom, z) == this && world.func_72805_g(x, bottom, z) < 4)
			{
				removing = true;

				try
				{
					// The loop walks from top to bottom and skips the cell being broken and any
					// foreign block. It clears only cells whose metadata matches their level, so
					// other flag blocks stacked in the column are kept.
					for (int dy = HEIGHT - 1; dy >= 0; --dy)
					{
						if (bottom + dy == y || world.func_147439_a(x, bottom + dy, z) != this)
						{
							continue;
						}

						if (dy == 0 ? world.func_72805_g(x, bottom, z) < 4 :
							world.func_72805_g(x, bottom + dy, z) == dy + 3)
						{
							world.func_147468_f(x, bottom + dy, z);
						}
					}
				}
				finally
				{
					removing = false;
				}
			}
		}

		super.func_149749_a(world, x, y, z, old, meta);
	}
}
