/*
 * Client screen for the big flag, built on its container of player inventory slots; the overridden
 * partial-tick draw method is empty.
 */
package com.quaveren.inventory.gui;

import com.quaveren.inventory.container.ContainerFlagBig;
import com.quaveren.tileentity.clowder.TileEntityFlagBig;

import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.InventoryPlayer;

public class GuiFlagBig extends GuiContainer {

	public GuiFlagBig(InventoryPlayer player, TileEntityFlagBig tile) {
		super(new ContainerFlagBig(player, tile));
	}

	@Override
	protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
	}
}
