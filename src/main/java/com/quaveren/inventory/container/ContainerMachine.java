/*
 * Lays out the player's 27 main inventory slots and 9 hotbar slots, and stays usable only while
 * the tile entity is still the one in its world at its own coordinates. The overridden index
 * method always returns null.
 */
package com.quaveren.inventory.container;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;

/** A machine's container: the player's inventory and hotbar below the machine, usable while the machine stands. */
public abstract class ContainerMachine extends Container {

	private final TileEntity machine;

	protected ContainerMachine(InventoryPlayer player, TileEntity machine) {
		this.machine = machine;
		// Slot 9 sits at (8, 84) and slot 35 at (8 + 8 × 18, 84 + 2 × 18) = (152, 120).
		for (int i = 9; i < 36; i++) func_75146_a(new Slot(player, i, 8 + i % 9 * 18, 84 + (i / 9 - 1) * 18));
		for (int i = 0; i < 9; i++) func_75146_a(new Slot(player, i, 8 + i * 18, 142));
	}

	@Override
	public boolean func_75145_c(EntityPlayer player) {
		return machine.func_145831_w() != null && machine.func_145831_w().func_147438_o(machine.field_145851_c, machine.field_145848_d, machine.field_145849_e) == machine;
	}

	@Override
	public ItemStack func_82846_b(EntityPlayer player, int index) {
		return null;
	}
}
