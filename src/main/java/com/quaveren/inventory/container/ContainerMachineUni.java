/*
 * Gives the uni machine tile entity the shared machine container of player inventory slots.
 */
package com.quaveren.inventory.container;

import com.quaveren.tileentity.machine.TileEntityMachineUni;

import net.minecraft.entity.player.InventoryPlayer;

public class ContainerMachineUni extends ContainerMachine {

	public ContainerMachineUni(InventoryPlayer player, TileEntityMachineUni tile) {
		super(player, tile);
	}
}
