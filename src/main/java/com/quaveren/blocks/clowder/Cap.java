/*
 * A thin block with a TileEntityCap and no item drop; its shape and its collision box both use the
 * same low box.
 */
package com.quaveren.blocks.clowder;

import com.quaveren.tileentity.clowder.TileEntityCap;

import java.util.Random;

import net.minecraft.block.BlockContainer;
import net.minecraft.block.material.Material;
import net.minecraft.item.Item;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class Cap extends BlockContainer {

	public Cap(Material m) {
		super(m);
	}
	
	@Override
	public TileEntity func_149915_a(World world, int meta){
		return new TileEntityCap();
	}
	
	@Override
	public int func_149645_b() {
		return -1;
	}
	
	public boolean func_149662_c() {
        return false;
    }
	
    public boolean func_149686_d()
    {
        return false;
    }
    
    @Override
    public Item func_149650_a(int i, Random rand, int j){
        return null;
    }
    
    @Override
    public void func_149719_a(IBlockAccess world, int x, int y, int z) {
        float f = 0.0625F;
        // f * 2 is 0.125, so the box fills the block in x and z but covers only the bottom eighth
        // in y.
        this.func_149676_a(0.0F, 0.0F, 0.0F, 1F, f * 2, 1F);
    }

    @Override
    public AxisAlignedBB func_149668_a(World world, int x, int y, int z) {
        float f = 0.0625F;
        // The bounds are set again before they are read, so the result never depends on an earlier
        // call. Adding x, y and z then moves the local box into world coordinates.
        this.func_149676_a(0.0F, 0.0F, 0.0F, 1F, f * 2, 1F);
        return AxisAlignedBB.func_72330_a((double) x + this.field_149759_B, (double) y + this.field_149760_C, (double) z + this.field_149754_D, (double) x + this.field_149755_E, (double) y + this.field_149756_F, (double) z + this.field_149757_G);
    }
}
