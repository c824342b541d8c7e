package com.quaveren.tileentity.machine;

import com.quaveren.clowder.Clowder;
import com.quaveren.main.MainRegistry;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;

/** The temple's core tile entity: the faction that owns it, whose screen GUIHandler opens. */
public class TileEntityMachineTemple extends TileEntity {

	public Clowder owner;

	/** The owner is kept by its uuid, so a temple broken after a restart still takes its rate back. */
	@Override
	public void func_145841_b(NBTTagCompound nbt) {
		super.func_145841_b(nbt);
		if (owner != null) nbt.func_74778_a("owner", owner.uuid);
	}

	@Override
	public void func_145839_a(NBTTagCompound nbt) {
		super.func_145839_a(nbt);
		owner = nbt.func_74764_b("owner") ? Clowder.getClowderFromUuid(nbt.func_74779_i("owner")) : null;
	}

	/** The box its model fills, which the client works out. */
	@Override
	public AxisAlignedBB getRenderBoundingBox() {
		return MainRegistry.proxy.modelBounds(this);
	}
}
