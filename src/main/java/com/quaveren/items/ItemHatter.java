/*
 * Using this item moves one block item from inventory slot 0 into armor slot 3 and plays a sound.
 * The used stack is returned unchanged.
 */
package com.quaveren.items;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ItemHatter extends Item {

	public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player)
    {
        ItemStack slot = player.field_71071_by.func_70301_a(0);

        // Slot 0 must hold a block item and armor slot 3 must be empty, so existing armor is never
        // overwritten.
        if(slot != null && slot.func_77973_b() instanceof ItemBlock && player.field_71071_by.field_70460_b[3] == null) {
        	// One item is taken from slot 0 and goes into armor slot 3.
        	player.field_71071_by.field_70460_b[3] = player.field_71071_by.func_70298_a(0, 1);
        	
        	world.func_72956_a(player, "hfr:item.techBleep", 1.0F, 1.0F);
    	}

        return stack;
    }
}
