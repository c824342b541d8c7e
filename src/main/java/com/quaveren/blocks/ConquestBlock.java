/*
 * Handles the conquest block and its ConquestTile. When a server player places it, the tile
 * records the placer's faction uuid as owner and is marked as founding. Using it on the server
 * asks the gameplay view to check the conquest and breaks the block if the check throws
 * IllegalArgumentException. When the block is replaced by a different block and FactionRuntime is
 * ready, the conquest is removed from FactionGameplay.
 */
package com.quaveren.blocks;

import com.quaveren.server.FactionGameplay;
import com.quaveren.server.FactionRuntime;
import com.quaveren.tile.ConquestTile;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.material.Material;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public final class ConquestBlock extends Block {
	public ConquestBlock() {
		// Hardness 0.8 and blast resistance 4, far weaker than the city center.
		super(AbstractBlock.Properties.func_200945_a(Material.field_151580_n).func_226896_b_().func_200948_a(0.8F, 4.0F));
	}

	@Override
	public boolean hasTileEntity(BlockState state) {
		return true;
	}

	@Override
	public TileEntity createTileEntity(BlockState state, IBlockReader world) {
		return new ConquestTile();
	}

	@Override
	public void func_180633_a(World world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack item) {
		// There is no side check, but only the server world has ServerPlayerEntity placers, so
		// this still runs only on the server.
		if (!(placer instanceof ServerPlayerEntity)) return;

		TileEntity entity = world.func_175625_s(pos);
		if (!(entity instanceof ConquestTile)) return;

		ConquestTile conquest = (ConquestTile) entity;
		// The owner is the faction uuid from the compound that require returns for the placer.
		conquest.ownerId = FactionGameplay.get(((ServerPlayerEntity) placer).func_184102_h()).require(((ServerPlayerEntity) placer), 1).func_74779_i("uuid");
		conquest.founding = true;
		conquest.func_70296_d();
	}

	@Override
	public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand, BlockRayTraceResult hit) {
		if (world instanceof ServerWorld) {
			ConquestTile conquest = (ConquestTile) world.func_175625_s(pos);

			if (conquest != null) {
				// Checks go through FactionRuntime.view, while removal below uses
				// FactionGameplay.get.
				FactionGameplay gameplay = FactionRuntime.view(((ServerWorld) world).func_73046_m());
				try {
					gameplay.checkConquest(conquest);
				} catch (IllegalArgumentException ignored) {
					world.func_175655_b(pos, false);
				}
			}
		}

		// Returns SUCCESS on both sides, whatever the check decided.
		return ActionResultType.SUCCESS;
	}

	@Override
	public void func_196243_a(BlockState state, World world, BlockPos pos, BlockState next, boolean moving) {
		// Removal here requires FactionRuntime.ready, unlike the city center's guarded test.
		if (state.func_177230_c() != next.func_177230_c() && world instanceof ServerWorld && FactionRuntime.ready(((ServerWorld) world).func_73046_m())) {
			TileEntity tile = world.func_175625_s(pos);
			if (tile instanceof ConquestTile) {
				FactionGameplay.get(((ServerWorld) world).func_73046_m()).removeConquest((ConquestTile) tile);
			}
		}

		// Super runs after the lookup so the tile entity still exists when removeConquest reads
		// it.
		super.func_196243_a(state, world, pos, next, moving);
	}
}
