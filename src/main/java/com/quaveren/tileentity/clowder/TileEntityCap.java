package com.quaveren.tileentity.clowder;

import com.quaveren.main.MainRegistry;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;

/** The cap plate's tile entity, which its renderer draws. */
public class TileEntityCap extends TileEntity {
	/** The box its model fills, which the client works out. */
	@Override
	public AxisAlignedBB getRenderBoundingBox() {
		return MainRegistry.proxy.modelBounds(this);
	}
}
