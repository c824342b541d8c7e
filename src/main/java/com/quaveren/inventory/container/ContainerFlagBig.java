/*
 * Gives the big flag tile entity the shared machine container of player inventory slots.
 */
package com.quaveren.inventory.container;

import com.quaveren.tileentity.clowder.TileEntityFlagBig;

import net.minecraft.entity.player.InventoryPlayer;

public class ContainerFlagBig extends ContainerMachine {

	public ContainerFlagBig(InventoryPlayer player, TileEntityFlagBig tile) {
		super(player, tile);
	}
}
