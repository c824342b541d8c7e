package com.quaveren.tileentity.clowder;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityType;

/** The conquest flag's tile as the 1.7.10 code sees it; the 1.16 ConquestTile is one. */
public abstract class TileEntityConquerer extends TileEntity {

	/** How far the flag is raised, 0 to 1; it is conquered at 1. */
	public float height;

	protected TileEntityConquerer(TileEntityType<?> type) {
		super(type);
	}
}
