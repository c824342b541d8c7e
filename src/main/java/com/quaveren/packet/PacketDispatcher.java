package com.quaveren.packet;

import com.quaveren.lib.RefStrings;
import com.quaveren.packet.client.EarthMapRequestPacket;
import com.quaveren.packet.client.EarthRoadRequestPacket;
import com.quaveren.packet.client.PlayerActivityPacket;
import com.quaveren.packet.effect.EarthMapSnapshotPacket;
import com.quaveren.packet.effect.EarthRoadSnapshotPacket;
import com.quaveren.packet.client.XFMenuDataRequestPacket;
import com.quaveren.packet.effect.XFMenuDataPacket;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

/** The 1.7.10 half's packet channel; each message has its own discriminator and receiving side. */
public class PacketDispatcher {

	public static final SimpleNetworkWrapper wrapper = NetworkRegistry.INSTANCE.newSimpleChannel(RefStrings.MODID);

	public static void registerPackets() {
		int id = 0;
		wrapper.registerMessage(PlayerActivityPacket.Handler.class, PlayerActivityPacket.class, id++, Side.SERVER);
		wrapper.registerMessage(EarthMapRequestPacket.Handler.class, EarthMapRequestPacket.class, id++, Side.SERVER);
		wrapper.registerMessage(EarthRoadRequestPacket.Handler.class, EarthRoadRequestPacket.class, id++, Side.SERVER);
		wrapper.registerMessage(EarthMapSnapshotPacket.Handler.class, EarthMapSnapshotPacket.class, id++, Side.CLIENT);
		wrapper.registerMessage(EarthRoadSnapshotPacket.Handler.class, EarthRoadSnapshotPacket.class, id++, Side.CLIENT);
		wrapper.registerMessage(XFMenuDataRequestPacket.Handler.class, XFMenuDataRequestPacket.class, id++, Side.SERVER);
		wrapper.registerMessage(XFMenuDataPacket.Handler.class, XFMenuDataPacket.class, id++, Side.CLIENT);
	}
}
