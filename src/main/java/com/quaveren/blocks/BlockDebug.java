/*
 * A block whose tile entity is a TileEntityDebug. On interaction, when field_72995_K is false, it
 * reads the zone at the block's x/z, moves that coordinate pair to the next zone in the cycle, and
 * tells the player the new zone. It returns true either way.
 */
package com.quaveren.blocks;

import com.quaveren.clowder.ClowderTerritory;
import com.quaveren.clowder.ClowderTerritory.Ownership;
import com.quaveren.clowder.ClowderTerritory.Zone;
import com.quaveren.tileentity.TileEntityDebug;

import net.minecraft.block.BlockContainer;
import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

public class BlockDebug extends BlockContainer {

	public BlockDebug(Material mat) {
		super(mat);
	}

	@Override
	public TileEntity func_149915_a(World world, int meta) {
		return new TileEntityDebug();
	}

	@Override
	public boolean func_149662_c() {
		return false;
	}
	
	@Override
	public int func_149645_b() {
		return -1;
	}

	@Override
	public boolean func_149686_d() {
		return false;
	}

	@Override
	public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side,
			float hitX, float hitY, float hitZ) {
		
		ChatComponentText text;
		
		// Zone changes and the chat message happen only when field_72995_K is false; otherwise the
		// method just returns true.
		if(!world.field_72995_K){
			
			Ownership owner = ClowderTerritory.getOwnerFromInts(x, z);
			// Prints the zone as read before the change to standard output.
			System.out.println(owner.zone);
			
			// cycles wilderness -> safe zone -> war zone -> wilderness
			if(owner.zone == Zone.WILDERNESS){
				
				ClowderTerritory.setZoneForCoord(world, ClowderTerritory.getCoordPair(x, z), Zone.SAFEZONE);
				text = new ChatComponentText("NOW SAFE ZONE");
			}
			else if(owner.zone == Zone.SAFEZONE){
				
				ClowderTerritory.setZoneForCoord(world, ClowderTerritory.getCoordPair(x, z), Zone.WARZONE);
				text = new ChatComponentText("NOW WAR ZONE");
			}
			else{
				// Any zone other than wilderness or safe zone falls here and goes back to
				// wilderness.
				ClowderTerritory.setZoneForCoord(world, ClowderTerritory.getCoordPair(x, z), Zone.WILDERNESS);
				text = new ChatComponentText("NOW WILDERNESS");
			}

			player.func_145747_a(text);
		}
		
		return true;
	}
}
