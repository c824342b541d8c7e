package com.quaveren.tileentity.prop;

import com.quaveren.main.MainRegistry;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;

/** The tile entity at the core of a statue, which its renderer draws. */
public class TileEntityStatue extends TileEntity {
	/** The box its model fills, which the client works out. */
	@Override
	public AxisAlignedBB getRenderBoundingBox() {
		return MainRegistry.proxy.modelBounds(this);
	}
}
