/*
 * Client screen for the factory, built on its container of player inventory slots; the overridden
 * partial-tick draw method is empty.
 */
package com.quaveren.inventory.gui;

import com.quaveren.inventory.container.ContainerFactory;
import com.quaveren.tileentity.machine.TileEntityMachineFactory;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.InventoryPlayer;

public class GUIFactory extends GuiContainer {

	public GUIFactory(InventoryPlayer player, TileEntityMachineFactory tile) {
		super(new ContainerFactory(player, tile));
	}

	@Override
	protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
	}
}
