package com.quaveren.tileentity.prop;

import net.minecraft.tileentity.TileEntity;

/** The tile entity at the core of a statue, which its renderer draws. */
public class TileEntityStatue extends TileEntity {
}
