package com.quaveren.tileentity.machine;

import com.quaveren.clowder.Clowder;
import com.quaveren.main.MainRegistry;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;

/** The temple's core tile entity: the faction that owns it, whose screen GUIHandler opens. */
public class TileEntityMachineTemple extends TileEntity {

	public Clowder owner;

	/** The box its model fills, which the client works out. */
	@Override
	public AxisAlignedBB getRenderBoundingBox() {
		return MainRegistry.proxy.modelBounds(this);
	}
}
