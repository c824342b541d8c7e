/*
 * Gives the grain mill tile entity the shared machine container of player inventory slots.
 */
package com.quaveren.inventory.container;

import com.quaveren.tileentity.machine.TileEntityMachineGrainmill;

import net.minecraft.entity.player.InventoryPlayer;

public class ContainerGrainMill extends ContainerMachine {

	public ContainerGrainMill(InventoryPlayer player, TileEntityMachineGrainmill tile) {
		super(player, tile);
	}
}
