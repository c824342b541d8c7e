/*
 * On the client only, using this item asks the proxy to open the earth map. The stack is returned
 * unchanged.
 */
package com.quaveren.items;

import com.quaveren.main.MainRegistry;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public final class ItemEarthMap extends Item {
	
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player)
    {
        if (world.field_72995_K)
        {                        
    		MainRegistry.proxy.openEarthMap();
        }

        return stack;
    }
}
