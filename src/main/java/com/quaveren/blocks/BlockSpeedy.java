/*
 * When func_149724_b receives a player, adds speed to the player's horizontal motion along its
 * current heading.
 */
package com.quaveren.blocks;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class BlockSpeedy extends Block {

	double speed = 0;
	protected BlockSpeedy(Material material, double speed) {
		super(material);
		this.speed = speed;
	}
	
	@Override
	public void func_149724_b(World world, int x, int y, int z, Entity entity) {
		
		// pushes players further along their current horizontal direction
		if(entity instanceof EntityPlayer){
			EntityPlayer e = (EntityPlayer) entity;
			// atan2(x, z) puts sin on x and cos on z. Motion (0, 1) gives angle 0, so only z
			// grows. Zero motion also gives 0, so the push goes along z.
			double angle = Math.atan2(e.field_70159_w, e.field_70179_y);
			e.field_70159_w += Math.sin(angle) * speed;
			e.field_70179_y += Math.cos(angle) * speed;
		}
	}
}
