package com.quaveren.tileentity.machine;

import net.minecraft.tileentity.TileEntity;

/** The tile entity of the factory machine, whose screen GUIHandler opens. */
public class TileEntityMachineFactory extends TileEntity {
}
