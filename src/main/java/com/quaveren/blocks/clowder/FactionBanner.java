/*
 * A thin wall banner that stores the side it was placed against as its metadata and binds its
 * TileEntityFactionDecoration to the placing player's clowder. The same metadata drives both the
 * support check and the shape switch. When a neighbour change leaves the wall behind it unsolid,
 * the banner is removed.
 */
package com.quaveren.blocks.clowder;

import com.quaveren.clowder.Clowder;
import com.quaveren.tileentity.clowder.TileEntityFactionDecoration;

import net.minecraft.block.Block;
import net.minecraft.block.BlockContainer;
import net.minecraft.block.material.Material;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;

public final class FactionBanner extends BlockContainer
{
	public FactionBanner()
	{
		super(Material.field_151580_n);
	}

	@Override
	public TileEntity func_149915_a(World world, int meta)
	{
		return new TileEntityFactionDecoration();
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

	// the metadata stores the side the banner was placed against
	@Override
	public int func_149660_a(World world, int x, int y, int z, int side,
			float hitX, float hitY, float hitZ, int meta)
	{
		return side;
	}

	/**
	 * Also used by LargeFactionFlag. It does nothing when field_72995_K is set or the placer is
	 * not an EntityPlayer, and it binds only when the tile is a TileEntityFactionDecoration.
	 */
	public static void bind(World world, int x, int y, int z, EntityLivingBase placer)
	{
		if (world.field_72995_K || !(placer instanceof EntityPlayer)) return;
		TileEntity tile = world.func_147438_o(x, y, z);
		if (tile instanceof TileEntityFactionDecoration)
			((TileEntityFactionDecoration) tile).bind(Clowder.getClowderFromPlayer((EntityPlayer) placer));
	}

	@Override
	public void func_149689_a(World world, int x, int y, int z,
			EntityLivingBase placer, ItemStack itemStack)
	{
		bind(world, x, y, z, placer);
	}

	@Override
	public boolean func_149707_d(World world, int x, int y, int z, int side)
	{
		return super.func_149742_c(world, x, y, z) && supported(world, x, y, z, side);
	}

	private boolean supported(World world, int x, int y, int z, int side)
	{
		// Only the horizontal sides 2 to 5 can hold a banner.
		if (side < 2 || side > 5) return false;
		ForgeDirection direction = ForgeDirection.getOrientation(side);
		// The block checked lies one step against the side. For side 2 (offsetZ -1) that is z + 1,
		// and the check asks whether its face toward the banner is solid.
		return world.isSideSolid(x - direction.offsetX, y, z - direction.offsetZ, direction);
	}

	@Override
	public void func_149695_a(World world, int x, int y, int z, Block neighbor)
	{
		// The check is skipped while snapshots are being restored; otherwise an unsupported banner
		// is removed.
		if (!world.field_72995_K && !world.restoringBlockSnapshots &&
			!supported(world, x, y, z, world.func_72805_g(x, y, z)))
		{
			func_149697_b(world, x, y, z, 0, 0);
			world.func_147468_f(x, y, z);
		}
	}

	@Override
	public void func_149719_a(IBlockAccess world, int x, int y, int z)
	{
		float depth = 1.0F / 16.0F;
		// Width 10/16 and height 30/32 are centred, giving x from 3/16 to 13/16 and y from 1/32 to
		// 31/32. Depth 1/16 keeps the banner against the supporting face.
		float width = (16.0F - 6.0F) / 16.0F;
		float height = (32.0F - 2.0F) / 32.0F;

		switch (world.func_72805_g(x, y, z))
		{
		case 2:
			func_149676_a((1.0F - width) / 2.0F, (1.0F - height) / 2.0F,
				1.0F - depth,
				(1.0F + width) / 2.0F, (1.0F + height) / 2.0F, 1.0F);
			break;
		case 3:
			func_149676_a((1.0F - width) / 2.0F, (1.0F - height) / 2.0F, 0.0F,
				(1.0F + width) / 2.0F, (1.0F + height) / 2.0F, depth);
			break;
		case 4:
			func_149676_a(1.0F - depth, (1.0F - height) / 2.0F, (1.0F - width) / 2.0F,
				1.0F, (1.0F + height) / 2.0F, (1.0F + width) / 2.0F);
			break;
		case 5:
		default:
			func_149676_a(0.0F, (1.0F - height) / 2.0F, (1.0F - width) / 2.0F,
				depth, (1.0F + height) / 2.0F, (1.0F + width) / 2.0F);
			break;
		}
	}

	@Override
	public AxisAlignedBB func_149668_a(World world, int x, int y, int z)
	{
		return null;
	}

	@Override
	public int func_149692_a(int meta)
	{
		return 0;
	}
}
