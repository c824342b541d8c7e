/*
 * Server-side debug tool. Using it in the air prints the player's `field_71093_bK` to standard
 * output. Using it on a clowder flag reports whether the flag borders wilderness; on any other
 * block it calls the world's `func_72876_a` at that block.
 */
package com.quaveren.items;

import com.quaveren.blocks.ModBlocks;
import com.quaveren.tileentity.clowder.TileEntityFlag;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

public class ItemDebug extends Item {

	@Override
	public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
		
		if(!world.field_72995_K)
		{
			if(player instanceof EntityPlayerMP)
			{
				System.out.println(player.field_71093_bK);
			}
		}
		
		return stack;
	}

	@Override
	public boolean func_77648_a(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ) {
		if(!world.field_72995_K)
		{
			if(world.func_147439_a(x, y, z) == ModBlocks.clowder_flag)
			{
				// The cast expects a clowder flag block to hold a `TileEntityFlag`.
				TileEntityFlag flag = (TileEntityFlag) world.func_147438_o(x, y, z);
				
				// The message prints the negation, so "true" means the flag does not border
				// wilderness.
				player.func_145747_a(new ChatComponentText("Is this surrounded? " + !flag.bordersWilderness()));
				return true;
			}
			// The arguments are a point 0.1 inside the clicked block's corner, a strength of 10
			// and true.
			world.func_72876_a(null, x + 0.1, y + 0.1, z + 0.1, 10, true);
		}
		
		// It returns true on the client as well.
		return true;
	}
}
