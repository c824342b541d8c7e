package com.quaveren.main;

/** The dedicated server's side of the proxy: it has no client to hook. */
public class ServerProxy {

	public void registerHandlers() {
	}
}
