package com.quaveren.tileentity.machine;

import net.minecraft.tileentity.TileEntity;

/** The tile entity of the uni machine, whose screen GUIHandler opens. */
public class TileEntityMachineUni extends TileEntity {
}
