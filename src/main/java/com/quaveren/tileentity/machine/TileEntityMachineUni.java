package com.quaveren.tileentity.machine;

import com.quaveren.main.MainRegistry;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;

/** The tile entity of the uni machine, whose screen GUIHandler opens. */
public class TileEntityMachineUni extends TileEntity {
	/** The box its model fills, which the client works out. */
	@Override
	public AxisAlignedBB getRenderBoundingBox() {
		return MainRegistry.proxy.modelBounds(this);
	}
}
