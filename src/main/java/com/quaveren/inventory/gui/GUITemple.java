/*
 * Client screen for the temple, built on its container of player inventory slots; the overridden
 * partial-tick draw method is empty.
 */
package com.quaveren.inventory.gui;

import com.quaveren.inventory.container.ContainerTemple;
import com.quaveren.tileentity.machine.TileEntityMachineTemple;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.InventoryPlayer;

public class GUITemple extends GuiContainer {

	public GUITemple(InventoryPlayer player, TileEntityMachineTemple tile) {
		super(new ContainerTemple(player, tile));
	}

	@Override
	protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
	}
}
