/*
 * Client screen for the net machine, built on its container of player inventory slots; the
 * overridden partial-tick draw method is empty.
 */
package com.quaveren.inventory.gui;

import com.quaveren.inventory.container.ContainerMachineNet;
import com.quaveren.tileentity.machine.TileEntityMachineNet;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.InventoryPlayer;

public class GUIMachineNet extends GuiContainer {

	public GUIMachineNet(InventoryPlayer player, TileEntityMachineNet tile) {
		super(new ContainerMachineNet(player, tile));
	}

	@Override
	protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
	}
}
