/*
 * Client screen for the uni machine, built on its container of player inventory slots; the
 * overridden partial-tick draw method is empty.
 */
package com.quaveren.inventory.gui;

import com.quaveren.inventory.container.ContainerMachineUni;
import com.quaveren.tileentity.machine.TileEntityMachineUni;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.InventoryPlayer;

public class GUIMachineUni extends GuiContainer {

	public GUIMachineUni(InventoryPlayer player, TileEntityMachineUni tile) {
		super(new ContainerMachineUni(player, tile));
	}

	@Override
	protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
	}
}
