/*
 * Stone-material block that speeds up players walking on it along their current horizontal
 * heading. Each instance carries its own push strength and blast resistance.
 */
package com.quaveren.blocks;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;

public final class FoundationBlock extends Block {
	private final double speed;

	public FoundationBlock(double speed, float resistance) {
		super(AbstractBlock.Properties.func_200945_a(Material.field_151576_e).func_200948_a(5.0F, resistance));
		this.speed = speed;
	}

	@Override
	public void func_176199_a(World world, BlockPos pos, Entity entity) {
		if (entity instanceof PlayerEntity) {
			Vector3d motion = entity.func_213322_ci();
			// atan2(x, z) gives the heading, and sin and cos rebuild a unit vector along it. For
			// motion (0, y, 1) the angle is 0, which adds (0, 0, speed). With no horizontal motion
			// atan2(0, 0) is 0, so the push goes toward +z. A negative speed slows the player.
			double angle = Math.atan2(motion.field_72450_a, motion.field_72449_c);
			entity.func_213317_d(motion.func_72441_c(Math.sin(angle) * speed, 0.0D, Math.cos(angle) * speed));
		}

		super.func_176199_a(world, pos, entity);
	}
}
