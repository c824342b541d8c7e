package com.quaveren.tileentity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.Packet;
import net.minecraft.network.play.server.S35PacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;

/**
 * An image hung on a block face: the hash of the stored image, its size in blocks and the face
 * (2 to 5) it shows on. The client fetches the image by its hash.
 */
public class TileEntityWallImage extends TileEntity {

	private String imageHash = "";
	private int displayWidth = 1, displayHeight = 1, facing = 2;

	public String getImageHash() { return imageHash; }

	public int getDisplayWidth() { return displayWidth; }

	public int getDisplayHeight() { return displayHeight; }

	public int getFacing() { return facing; }

	@Override
	public void func_145839_a(NBTTagCompound compound) {
		super.func_145839_a(compound);
		imageHash = compound.func_74779_i("imageHash");
		displayWidth = compound.func_74762_e("displayWidth");
		displayHeight = compound.func_74762_e("displayHeight");
		facing = compound.func_74762_e("facing");
	}

	@Override
	public void func_145841_b(NBTTagCompound compound) {
		super.func_145841_b(compound);
		compound.func_74778_a("imageHash", imageHash);
		compound.func_74768_a("displayWidth", displayWidth);
		compound.func_74768_a("displayHeight", displayHeight);
		compound.func_74768_a("facing", facing);
	}

	@Override
	public Packet func_145844_m() {
		NBTTagCompound compound = new NBTTagCompound();
		func_145841_b(compound);
		return new S35PacketUpdateTileEntity(field_145851_c, field_145848_d, field_145849_e, 1, compound);
	}

	@Override
	public void onDataPacket(NetworkManager net, S35PacketUpdateTileEntity packet) {
		func_145839_a(packet.func_148857_g());
	}
}
