/*
 * Gives the net machine tile entity the shared machine container of player inventory slots.
 */
package com.quaveren.inventory.container;

import com.quaveren.tileentity.machine.TileEntityMachineNet;

import net.minecraft.entity.player.InventoryPlayer;

public class ContainerMachineNet extends ContainerMachine {

	public ContainerMachineNet(InventoryPlayer player, TileEntityMachineNet tile) {
		super(player, tile);
	}
}
