package com.quaveren.main;

import com.quaveren.client.PlayerActivityInput;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

/** The client's side of the proxy: hands the client's ticks to the client classes that use them. */
public class ClientProxy extends ServerProxy {

	@Override
	public void registerHandlers() {
		FMLCommonHandler.instance().bus().register(this);
	}

	@SubscribeEvent
	public void clientTick(TickEvent.ClientTickEvent event) {
		if (event.phase == TickEvent.Phase.END) {
			PlayerActivityInput.tick();
		}
	}
}
