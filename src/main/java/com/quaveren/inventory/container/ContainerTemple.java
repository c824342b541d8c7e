/*
 * Gives the temple tile entity the shared machine container of player inventory slots.
 */
package com.quaveren.inventory.container;

import com.quaveren.tileentity.machine.TileEntityMachineTemple;

import net.minecraft.entity.player.InventoryPlayer;

public class ContainerTemple extends ContainerMachine {

	public ContainerTemple(InventoryPlayer player, TileEntityMachineTemple tile) {
		super(player, tile);
	}
}
