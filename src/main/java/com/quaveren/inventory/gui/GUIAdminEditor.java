package com.quaveren.inventory.gui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.nbt.NBTTagCompound;

/**
 * The client's map editor screen; it keeps the administrator's current selection, which the
 * server sends in AdminSelectionSyncPacket (empty when there is none). Nothing opens it.
 */
@SideOnly(Side.CLIENT)
public class GUIAdminEditor extends GuiScreen {
	/** The selection the server sent last. */
	static NBTTagCompound selection = new NBTTagCompound();

	public static void updateSelection(NBTTagCompound value) {
		selection = value;
	}
}
