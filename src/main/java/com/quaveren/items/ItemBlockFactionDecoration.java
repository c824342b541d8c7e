/*
 * Places faction decoration blocks, and only for a player whose faction is registered in
 * `Clowder.clowders` and has a non-empty uuid. The checks run only on the server, and every
 * refusal sends the player a translated chat message. For a large flag, the whole pole column and
 * the cloth cells are checked before the block is placed. The player-derived rotation then
 * replaces the incoming metadata before the normal placement runs.
 */
package com.quaveren.items;

import com.quaveren.blocks.clowder.FactionBanner;
import com.quaveren.blocks.clowder.LargeFactionFlag;
import com.quaveren.clowder.Clowder;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.world.World;

public final class ItemBlockFactionDecoration extends ItemBlock {

	public ItemBlockFactionDecoration(Block block) {
		super(block);
	}

	@Override
	public boolean placeBlockAt(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ, int metadata) {
		// On the client this returns false, so only the server decides whether placement happens.
		if(world.field_72995_K)
			return false;

		Clowder faction = Clowder.getClowderFromPlayer(player);
		if(faction == null || !Clowder.clowders.contains(faction) || faction.uuid == null || faction.uuid.isEmpty()) {
			return reject(player, "factiondecoration.error.membership");
		}

		// A banner is refused silently if the block's side-placement check fails.
		if(field_150939_a instanceof FactionBanner && !field_150939_a.func_149707_d(world, x, y, z, side))
			return false;

		// Large flag placement must validate every column of its cloth/pole before side effects.
		if(field_150939_a instanceof LargeFactionFlag) {
			if(!field_150939_a.func_149742_c(world, x, y, z))
				return false;
			int rotation = LargeFactionFlag.rotation(player);
			// Each of the `HEIGHT` levels from the base upward must pass both checks: the cell
			// test and whether the player may edit that position.
			for(int level = 0; level < LargeFactionFlag.HEIGHT; level++)
				if(!world.func_147437_c(x, y + level, z) || !player.func_82247_a(x, y + level, z, side, stack))
					return reject(player, "factiondecoration.error.space");
			// The cloth occupies levels 8 and 9 above the base and extends 1 to `CLOTH_REACH`
			// blocks along the direction given by `clothX` and `clothZ`. For example, if `clothX`
			// is 1 and `clothZ` is 0 for the rotation, cells x+1 through x+`CLOTH_REACH` are
			// checked.
			for(int level = 8; level <= 9; level++)
				for(int distance = 1; distance <= LargeFactionFlag.CLOTH_REACH; distance++) {
					int cx = x + LargeFactionFlag.clothX(rotation) * distance;
					int cz = z + LargeFactionFlag.clothZ(rotation) * distance;
					if(!world.func_72899_e(cx, y + level, cz) || !world.func_147437_c(cx, y + level, cz))
						return reject(player, "factiondecoration.error.space");
				}
			// The box is 0.125 wide, centred on the pole, and runs from 0.25 to 10.25 above the
			// base.
			if(!world.func_72855_b(AxisAlignedBB.func_72330_a(x + 0.4375, y + 0.25, z + 0.4375, x + 0.5625, y + 10.25, z + 0.5625)))
				return reject(player, "factiondecoration.error.space");
			metadata = rotation;
		}

		return super.placeBlockAt(stack, player, world, x, y, z, side, hitX, hitY, hitZ, metadata);
	}

	/**
	 * It always returns false, so callers can return its result directly as a refused placement.
	 */
	private boolean reject(EntityPlayer player, String key) {
		player.func_145747_a(new ChatComponentTranslation(key));
		return false;
	}
}
