/*
 * Client screen for the grain mill, built on its container of player inventory slots; the
 * overridden partial-tick draw method is empty.
 */
package com.quaveren.inventory.gui;

import com.quaveren.inventory.container.ContainerGrainMill;
import com.quaveren.tileentity.machine.TileEntityMachineGrainmill;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.InventoryPlayer;

public class GUIGrainmill extends GuiContainer {

	public GUIGrainmill(InventoryPlayer player, TileEntityMachineGrainmill tile) {
		super(new ContainerGrainMill(player, tile));
	}

	@Override
	protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
	}
}
