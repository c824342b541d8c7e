package com.quaveren.tileentity.machine;

import net.minecraft.tileentity.TileEntity;

/** The tile entity of the grainmill machine, whose screen GUIHandler opens. */
public class TileEntityMachineGrainmill extends TileEntity {
}
