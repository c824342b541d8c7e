/*
 * Ties a CityCenterTile's life to faction gameplay. When a server player places the block, the
 * tile takes the city name from the item's tag and the placer's faction uuid, and is marked as
 * founding. Using the block either destroys a city with no faction or a failed foundation, or
 * opens the city container. When the block is replaced by a different block, FactionGameplay
 * removes the city unless FactionRuntime reports the server as guarded.
 */
package com.quaveren.blocks;

import com.quaveren.inventory.CityCenterContainer;
import com.quaveren.server.FactionGameplay;
import com.quaveren.server.FactionRuntime;
import com.quaveren.tile.CityCenterTile;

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

public final class CityCenterBlock extends Block {
	public CityCenterBlock() {
		// Hardness 5 with infinite blast resistance, so explosions cannot destroy the city center.
		super(AbstractBlock.Properties.func_200945_a(Material.field_151573_f).func_226896_b_().func_200948_a(5.0F, Float.POSITIVE_INFINITY));
	}

	@Override
	public boolean hasTileEntity(BlockState state) {
		return true;
	}

	@Override
	public TileEntity createTileEntity(BlockState state, IBlockReader world) {
		return new CityCenterTile();
	}

	@Override
	public void func_180633_a(World world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack item) {
		// Non-player placers and the client copy return here and leave the tile's fields as the
		// tile set them; if factionId is then empty, the next use destroys the block.
		if (world.field_72995_K || !(placer instanceof ServerPlayerEntity)) return;

		TileEntity entity = world.func_175625_s(pos);
		if (!(entity instanceof CityCenterTile)) return;

		CityCenterTile city = (CityCenterTile) entity;
		city.cityName = item.func_196082_o().func_74779_i("cityName");
		// The faction uuid comes from the compound returned by require for this player with
		// argument 1.
		city.factionId = FactionGameplay.get(((ServerPlayerEntity) placer).func_184102_h()).require(((ServerPlayerEntity) placer), 1).func_74779_i("uuid");
		city.founding = true;
		city.founder = (ServerPlayerEntity) placer;
		// Marks the tile dirty so the new fields are saved with the chunk.
		city.func_70296_d();
	}

	@Override
	public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand, BlockRayTraceResult hit) {
		// The client only reports success; every decision is made on the server.
		if (world.field_72995_K) return ActionResultType.SUCCESS;

		TileEntity tile = world.func_175625_s(pos);
		if (!(tile instanceof CityCenterTile)) return ActionResultType.FAIL;

		CityCenterTile city = (CityCenterTile) tile;
		// An orphaned or badly founded city is removed without drops instead of opening a menu,
		// and CONSUME still ends the interaction.
		if (city.factionId.isEmpty() || !city.validFoundation()) {
			((ServerWorld) world).func_175655_b(pos, false);
			return ActionResultType.CONSUME;
		}

		// Sneaking players get no menu, but the click is still consumed.
		if (player instanceof ServerPlayerEntity && !player.func_225608_bj_()) {
			CityCenterContainer.open((ServerPlayerEntity) player, city, false);
		}

		return ActionResultType.CONSUME;
	}

	@Override
	public void func_196243_a(BlockState state, World world, BlockPos pos, BlockState next, boolean moving) {
		// A state change within this same block does not count as removal, and neither does a
		// change while the runtime is guarded.
		if (state.func_177230_c() != next.func_177230_c() && !world.field_72995_K && world instanceof ServerWorld && !FactionRuntime.guarded(((ServerWorld) world).func_73046_m())) {
			TileEntity tile = world.func_175625_s(pos);
			if (tile instanceof CityCenterTile) {
				FactionGameplay.get(((ServerWorld) world).func_73046_m()).removeCity((CityCenterTile) tile, true);
			}
		}

		// Super runs last because it drops the tile entity, which removeCity still needs to read.
		super.func_196243_a(state, world, pos, next, moving);
	}
}
