package com.quaveren.tileentity.prop;

import net.minecraft.tileentity.TileEntity;

/** The tile entity at the core of a prop building (walls, hesco, palisade), which its renderer draws. */
public class TileEntityProp extends TileEntity {
}
