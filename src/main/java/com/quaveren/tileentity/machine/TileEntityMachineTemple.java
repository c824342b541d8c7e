package com.quaveren.tileentity.machine;

import com.quaveren.clowder.Clowder;

import net.minecraft.tileentity.TileEntity;

/** The temple's core tile entity: the faction that owns it, whose screen GUIHandler opens. */
public class TileEntityMachineTemple extends TileEntity {

	public Clowder owner;
}
