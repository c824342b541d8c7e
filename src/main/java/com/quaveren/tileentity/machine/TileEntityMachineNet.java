package com.quaveren.tileentity.machine;

import net.minecraft.tileentity.TileEntity;

/** The tile entity of the net machine, whose screen GUIHandler opens. */
public class TileEntityMachineNet extends TileEntity {
}
