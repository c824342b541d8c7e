package com.quaveren.main;

/** The dedicated server's side of the proxy: it has no client to hook. */
public class ServerProxy {

	public void registerHandlers() {
	}

	/** An Earth map profile reply reached the client; the dedicated server has none. */
	public void receiveEarthMap(int request, int dimension, String profile, String identity, String error) {
	}

	/** Earth map layers reached the client; the dedicated server has none. */
	public void receiveEarthLayers(com.quaveren.packet.effect.EarthRoadSnapshotPacket packet) {
	}
}
