package com.quaveren.main;

import com.quaveren.packet.effect.EarthRoadSnapshotPacket;
import com.quaveren.world.earth.network.XFEarthHeightPacket;

import net.minecraft.network.INetHandler;
import com.quaveren.tileentity.clowder.TileEntityFactionDecoration;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;

/** The dedicated server's side of the proxy: it has no client to hook, draw or texture. */
public class ServerProxy {

	/** A chunk of a wall image reached the client: the dedicated server has no client to hand it to. */
	public void acceptWallArtChunk(String hash, long token, int dimension, int index, int total, int fullLength, byte[] bytes) {
	}

	public void registerHandlers() {
	}

	/** The box a tile's model fills; the server draws nothing, so the tile's own block. */
	public AxisAlignedBB modelBounds(TileEntity tile) {
		return AxisAlignedBB.func_72330_a(tile.field_145851_c, tile.field_145848_d, tile.field_145849_e,
			tile.field_145851_c + 1, tile.field_145848_d + 1, tile.field_145849_e + 1);
	}

	public void updateDecorationTexture(TileEntityFactionDecoration tile) {
	}

	public void receiveDecoration(TileEntityFactionDecoration tile, NBTTagCompound data) {
	}

	/** An Earth map profile reply reached the client; the dedicated server has none. */
	public void receiveEarthMap(int request, int dimension, String profile, String identity, String error) {
	}

	/** Earth map layers reached the client; the dedicated server has none. */
	public void receiveEarthLayers(EarthRoadSnapshotPacket packet) {
	}

	/** An Earth height packet reached the client; the dedicated server has none. */
	public void receiveEarthHeight(XFEarthHeightPacket packet, INetHandler handler) {
	}

	/** The Earth map item was used on the client; the dedicated server shows no screen. */
	public void openEarthMap() {
	}
}
