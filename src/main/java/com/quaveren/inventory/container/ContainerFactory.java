/*
 * Gives the factory tile entity the shared machine container of player inventory slots.
 */
package com.quaveren.inventory.container;

import com.quaveren.tileentity.machine.TileEntityMachineFactory;

import net.minecraft.entity.player.InventoryPlayer;

public class ContainerFactory extends ContainerMachine {

	public ContainerFactory(InventoryPlayer player, TileEntityMachineFactory tile) {
		super(player, tile);
	}
}
