package com.quaveren.tileentity.clowder;

import net.minecraft.tileentity.TileEntity;

/** The cap plate's tile entity, which its renderer draws. */
public class TileEntityCap extends TileEntity {
}
