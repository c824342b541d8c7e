/*
 * Owns the mod's network channel and registers all of its messages on it. Each registration ties a
 * message class to its handler, a numeric discriminator and the side whose handler runs it: SERVER
 * entries are sent by the client and handled on the server, and CLIENT entries the reverse.
 * MainRegistry calls registerPackets in preInit on both sides, and senders such as the wall image
 * request handler send through the shared wrapper.
 */
package com.quaveren.packet;

import com.quaveren.lib.RefStrings;
import com.quaveren.packet.client.CityRenamePacket;
import com.quaveren.packet.client.EarthMapRequestPacket;
import com.quaveren.packet.client.EarthRoadRequestPacket;
import com.quaveren.packet.client.PlayerActivityPacket;
import com.quaveren.packet.client.TDMMapVoteSelectPacket;
import com.quaveren.packet.client.XFMenuDataRequestPacket;
import com.quaveren.packet.daily.DailyActionPacket;
import com.quaveren.packet.daily.DailySnapshotPacket;
import com.quaveren.packet.effect.AdminSelectionSyncPacket;
import com.quaveren.packet.effect.EarthMapSnapshotPacket;
import com.quaveren.packet.effect.EarthRoadSnapshotPacket;
import com.quaveren.world.earth.network.XFEarthHeightAck;
import com.quaveren.world.earth.network.XFEarthHeightPacket;
import com.quaveren.packet.effect.XFMenuDataPacket;
import com.quaveren.packet.shop.PlayerTraderActionPacket;
import com.quaveren.packet.shop.PlayerTraderSnapshotPacket;
import com.quaveren.packet.shop.XShopActionPacket;
import com.quaveren.packet.wallart.WallArtImageChunkPacket;
import com.quaveren.packet.wallart.WallArtImageRequestPacket;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

/** The 1.7.10 half's packet channel; each message has its own discriminator and receiving side. */
public class PacketDispatcher {

	/**
	 * The channel takes the mod id as its name; messages are sent through this static wrapper, as
	 * in WallArtImageRequestPacket.
	 */
	public static final SimpleNetworkWrapper wrapper = NetworkRegistry.INSTANCE.newSimpleChannel(RefStrings.MODID);

	public static void registerPackets() {
		// Discriminators come from the order of the calls below, from 0 for PlayerActivityPacket
		// up to 18 for WallArtImageChunkPacket, and they must match on client and server.
		// Inserting or reordering a line shifts every later id, so a client and server built from
		// different lists would misread each other's messages. New messages go at the end.
		int id = 0;
		wrapper.registerMessage(PlayerActivityPacket.Handler.class, PlayerActivityPacket.class, id++, Side.SERVER);
		wrapper.registerMessage(EarthMapRequestPacket.Handler.class, EarthMapRequestPacket.class, id++, Side.SERVER);
		wrapper.registerMessage(EarthRoadRequestPacket.Handler.class, EarthRoadRequestPacket.class, id++, Side.SERVER);
		// Snapshots, height packets, menu data and wall image chunks are the client-side messages:
		// the server sends them and the client's handler runs.
		wrapper.registerMessage(EarthMapSnapshotPacket.Handler.class, EarthMapSnapshotPacket.class, id++, Side.CLIENT);
		wrapper.registerMessage(EarthRoadSnapshotPacket.Handler.class, EarthRoadSnapshotPacket.class, id++, Side.CLIENT);
		wrapper.registerMessage(XFEarthHeightPacket.Handler.class, XFEarthHeightPacket.class, id++, Side.CLIENT);
		wrapper.registerMessage(XFEarthHeightAck.Handler.class, XFEarthHeightAck.class, id++, Side.SERVER);
		wrapper.registerMessage(XFMenuDataRequestPacket.Handler.class, XFMenuDataRequestPacket.class, id++, Side.SERVER);
		wrapper.registerMessage(XFMenuDataPacket.Handler.class, XFMenuDataPacket.class, id++, Side.CLIENT);
		wrapper.registerMessage(DailyActionPacket.Handler.class, DailyActionPacket.class, id++, Side.SERVER);
		wrapper.registerMessage(DailySnapshotPacket.Handler.class, DailySnapshotPacket.class, id++, Side.CLIENT);
		wrapper.registerMessage(PlayerTraderActionPacket.Handler.class, PlayerTraderActionPacket.class, id++, Side.SERVER);
		wrapper.registerMessage(PlayerTraderSnapshotPacket.Handler.class, PlayerTraderSnapshotPacket.class, id++, Side.CLIENT);
		wrapper.registerMessage(XShopActionPacket.Handler.class, XShopActionPacket.class, id++, Side.SERVER);
		wrapper.registerMessage(CityRenamePacket.Handler.class, CityRenamePacket.class, id++, Side.SERVER);
		wrapper.registerMessage(TDMMapVoteSelectPacket.Handler.class, TDMMapVoteSelectPacket.class, id++, Side.SERVER);
		wrapper.registerMessage(AdminSelectionSyncPacket.Handler.class, AdminSelectionSyncPacket.class, id++, Side.CLIENT);
		wrapper.registerMessage(WallArtImageRequestPacket.Handler.class, WallArtImageRequestPacket.class, id++, Side.SERVER);
		wrapper.registerMessage(WallArtImageChunkPacket.Handler.class, WallArtImageChunkPacket.class, id++, Side.CLIENT);
	}
}
