package com.quaveren.main;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;

/** The dedicated server's side of the proxy: it has no client to hook. */
public class ServerProxy {

	public void registerHandlers() {
	}

	/** A server draws nothing, so a tile's render bounds are its block. */
	public AxisAlignedBB modelBounds(TileEntity tile) {
		return AxisAlignedBB.func_72330_a(tile.field_145851_c, tile.field_145848_d, tile.field_145849_e, tile.field_145851_c + 1, tile.field_145848_d + 1, tile.field_145849_e + 1);
	}
}
