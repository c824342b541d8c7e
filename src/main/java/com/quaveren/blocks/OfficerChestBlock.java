/*
 * Chest variant that never forms a double chest. Both the placement state and every neighbour
 * update force the chest type to SINGLE. It creates an OfficerChestTile, and its tile type comes
 * lazily from the Xenofactions registry entry.
 */
package com.quaveren.blocks;

import com.quaveren.main.Xenofactions;
import com.quaveren.tile.OfficerChestTile;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.BlockState;
import net.minecraft.block.ChestBlock;
import net.minecraft.block.material.Material;
import net.minecraft.fluid.Fluids;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.state.properties.ChestType;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.IWorld;

public final class OfficerChestBlock extends ChestBlock {
	public OfficerChestBlock() {
		// The supplier resolves the registry entry only when called; the cast through Object fits
		// it to the raw TileEntityType the parent expects.
		super(AbstractBlock.Properties.func_200945_a(Material.field_151575_d).func_200948_a(5.0F, 10.0F), () -> (TileEntityType) (Object) Xenofactions.OFFICER_CHEST_TILE.get());
	}

	@Override
	public BlockState func_196258_a(BlockItemUseContext context) {
		// Faces opposite the placer's horizontal facing so the front looks at them, is always
		// SINGLE, and is waterlogged when the fluid at the placement position is water.
		return this.func_176223_P().func_206870_a(field_176459_a, context.func_195992_f().func_176734_d()).func_206870_a(field_196314_b, ChestType.SINGLE).func_206870_a(field_204511_c, context.func_195991_k().func_204610_c(context.func_195995_a()).func_206886_c() == Fluids.field_204546_a);
	}

	@Override
	public BlockState func_196271_a(BlockState state, Direction facing, BlockState next, IWorld world, BlockPos pos, BlockPos fluidPos) {
		// The parent's neighbour update may link this chest to an adjacent one, so the type is
		// reset to SINGLE afterwards.
		return super.func_196271_a(state, facing, next, world, pos, fluidPos).func_206870_a(field_196314_b, ChestType.SINGLE);
	}

	@Override
	public TileEntity createTileEntity(BlockState state, IBlockReader world) {
		return new OfficerChestTile();
	}
}
