/*
 * Builds a 5×3×5 tent from one block type. Each part stores its offset from the core in X, Y and
 * Z, and only the core part at (2, 0, 2) owns a WarpTentTile. Placing one part fills the rest of
 * the volume around the core. Removing any part detaches the core tile and removes every other
 * part that points to the same core.
 */
package com.quaveren.blocks;

import com.quaveren.tile.WarpTentTile;

import net.minecraft.block.AbstractBlock;
import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.material.Material;
import net.minecraft.entity.LivingEntity;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.item.ItemStack;
import net.minecraft.state.IntegerProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public final class WarpTentBlock extends Block {
	/**
	 * Ranges match the tent size: X and Z run 0–4 across, Y runs 0–2 up.
	 */
	public static final IntegerProperty X = IntegerProperty.func_177719_a("x", 0, 4);
	public static final IntegerProperty Y = IntegerProperty.func_177719_a("y", 0, 2);
	public static final IntegerProperty Z = IntegerProperty.func_177719_a("z", 0, 4);
	/**
	 * Re-entry guard for the removal sweep, whose own block removals call back into the
	 * replacement handler.
	 */
	private boolean removing;

	public WarpTentBlock() {
		super(AbstractBlock.Properties.func_200945_a(Material.field_151580_n).func_200948_a(1.0F, 1.5F));
		// The default state is the core position.
		func_180632_j(this.field_176227_L.func_177621_b().func_206870_a(X, 2).func_206870_a(Y, 0).func_206870_a(Z, 2));
	}

	@Override
	protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
		builder.func_206894_a(X, Y, Z);
	}

	public static BlockPos core(BlockPos target, BlockState state) {
		// Steps back by the stored offset. A part at (10, 64, 10) with X=4, Y=1, Z=0 has its core
		// at (8, 63, 12).
		return target.func_177982_a(2 - state.func_177229_b(X), -state.func_177229_b(Y), 2 - state.func_177229_b(Z));
	}

	private static boolean core(BlockState state) {
		return state.func_177229_b(X) == 2 && state.func_177229_b(Y) == 0 && state.func_177229_b(Z) == 2;
	}

	@Override
	public boolean hasTileEntity(BlockState state) {
		// Only the core state gets a tile, so there is one WarpTentTile per tent.
		return core(state);
	}

	@Override
	public TileEntity createTileEntity(BlockState state, IBlockReader world) {
		return new WarpTentTile();
	}

	@Override
	public BlockState func_196258_a(BlockItemUseContext context) {
		Direction direction = context.func_195992_f();
		// The placed block sits on the bottom layer at the edge nearest the player. Facing east
		// gives X=0, Z=2, so the core is two blocks further east.
		return this.func_176223_P().func_206870_a(X, 2 - direction.func_82601_c() * 2).func_206870_a(Z, 2 - direction.func_82599_e() * 2);
	}

	@Override
	public void func_180633_a(World world, BlockPos target, BlockState state, LivingEntity actor, ItemStack item) {
		if (world.field_72995_K) return;

		// Sets the other 74 cells of the 75-cell volume, with flag 3, replacing whatever was
		// there.
		BlockPos core = core(target, state);
		for (int x = -2; x <= 2; x++) {
			for (int y = 0; y <= 2; y++) {
				for (int z = -2; z <= 2; z++) {
					BlockPos part = core.func_177982_a(x, y, z);
					// The target already holds its own state from placement.
					if (!part.equals(target)) {
						world.func_180501_a(part, this.func_176223_P().func_206870_a(X, x + 2).func_206870_a(Y, y).func_206870_a(Z, z + 2), 3);
					}
				}
			}
		}
	}

	@Override
	public void func_196243_a(BlockState state, World world, BlockPos target, BlockState next, boolean moving) {
		// The removing flag keeps the nested removals below from starting another sweep.
		if (state.func_177230_c() != next.func_177230_c() && !world.field_72995_K && !removing) {
			BlockPos core = core(target, state);
			// The tile is detached before the parts go, while the core can still be looked up.
			TileEntity tile = world.func_175625_s(core);
			if (tile instanceof WarpTentTile) {
				((WarpTentTile) tile).detach();
			}

			removing = true;
			try {
				for (int x = -2; x <= 2; x++) {
					for (int y = 0; y <= 2; y++) {
						for (int z = -2; z <= 2; z++) {
							BlockPos part = core.func_177982_a(x, y, z);
							BlockState found = world.func_180495_p(part);
							// A block is removed only if it is a tent part that points back to
							// this core, so a neighbouring tent is left alone.
							if (!part.equals(target) && found.func_177230_c() == this && core(part, found).equals(core)) {
								world.func_217377_a(part, false);
							}
						}
					}
				}
			} finally {
				// The flag is cleared even if a removal throws, so later tents can still be
				// removed.
				removing = false;
			}
		}

		super.func_196243_a(state, world, target, next, moving);
	}
}
