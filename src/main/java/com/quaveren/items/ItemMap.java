/*
 * On the server, prints a chunk-spaced grid of territory cells to chat, framed by separator lines.
 * Each cell is coloured by zone: green for safezone, dark red for warzone, dark blue for the
 * player's own faction, gold for another faction, and reset for wilderness or unknown cells. A
 * city line follows when the player stands on faction land.
 */
package com.quaveren.items;

import com.quaveren.clowder.Clowder;
import com.quaveren.clowder.ClowderTerritory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.world.World;

public class ItemMap extends Item {
	
	// 15x15 chunk map around the player, printed to chat.
	@Override
	public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player)
	{
		if(!world.field_72995_K)
		{
			// A `size` of 7 gives offsets -7 to 7, which is 15 cells per row and 15 rows.
			int size = 7;
			
			printSep(size, player);
			
			String part = "";
			
			for(int z = -size; z <= size; z++)
			{
				for(int x = -size; x <= size; x++)
				{
					// Each cell samples the block 16 times its offset away from the player's
					// floored position. Offset (0,0) is the player's own position.
					ClowderTerritory.CoordPair pair = ClowderTerritory.getCoordPair((int) Math.floor(player.field_70165_t) + (x * 16), (int) Math.floor(player.field_70161_v) + (z * 16));
					ClowderTerritory.TerritoryMeta meta = ClowderTerritory.getMetaFromCoords(pair);
					
					String s = "#";
					
					// The player's cell gets a distinct glyph but is coloured like any other cell.
					if(x == 0 && z == 0) {
						s = "\u263A";
					}
					
					if(meta != null && meta.owner != null) {
						if(meta.owner.zone == ClowderTerritory.Zone.SAFEZONE) {
							part += EnumChatFormatting.GREEN + s;
						} else if(meta.owner.zone == ClowderTerritory.Zone.WARZONE) {
							part += EnumChatFormatting.DARK_RED + s;
						} else if(meta.owner.zone == ClowderTerritory.Zone.WILDERNESS) {
							// A recorded wilderness cell is drawn like unclaimed land, so the row keeps its width.
							part += EnumChatFormatting.RESET + s;
						}
						
						// This is a separate `if` rather than another `else if`, so faction cells
						// are coloured here after the zone checks above.
						if(meta.owner.zone == ClowderTerritory.Zone.FACTION) {
							Clowder c = Clowder.getClowderFromPlayer(player);
							
							// Ownership is compared by reference with the player's current
							// faction.
							if(meta.owner.owner == c) {
								part += EnumChatFormatting.DARK_BLUE + s;
							} else {
								part += EnumChatFormatting.GOLD + s;
							}
						}
						
					} else {
						part += EnumChatFormatting.RESET + s;
					}
				}
				
				// Each row is sent as its own chat message, and `part` is reset for the next row.
				player.func_146105_b(new ChatComponentText(part));
				
				part = "";
			}
			
			// The city line uses the exact floored block position, not a chunk-offset sample.
			ClowderTerritory.TerritoryMeta here = ClowderTerritory.getMetaFromIntCoords((int) Math.floor(player.field_70165_t), (int) Math.floor(player.field_70161_v));
			
			if(here != null && here.owner != null && here.owner.zone == ClowderTerritory.Zone.FACTION) {
				// A faction cell with no owner object shows "Unknown".
				player.func_146105_b(new ChatComponentText(EnumChatFormatting.YELLOW + "City: " + here.cityName + " (" + here.getCityLevel().displayName + ") - " + (here.owner.owner == null ? "Unknown" : here.owner.owner.name)));
			}
			
			printSep(size, player);
		}
		
		return stack;
	}
	
	private void printSep(int size, EntityPlayer player) {
		String part = "";
		
		// The separator is 2 × `size` + 1 = 15 equals signs, one per grid column.
		for(int i = -size; i <= size; ++i)
			part += "=";
		
		player.func_146105_b(new ChatComponentText(part));
	}
}
