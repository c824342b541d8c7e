package com.quaveren.main;

import com.quaveren.client.PlayerActivityInput;
import com.quaveren.client.journeymap.ClientBorderParticles;
import com.quaveren.client.render.ClientPresentation;
import com.quaveren.client.render.GpuModelManager;
import com.quaveren.render.RenderFactionLeaderboard;
import com.quaveren.render.block.RenderBerliner;
import com.quaveren.render.block.RenderPalisade;
import com.quaveren.render.block.RenderSandbags;
import com.quaveren.render.block.RenderWall;
import com.quaveren.tileentity.TileEntityFactionLeaderboard;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.client.registry.RenderingRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

/** The client's side of the proxy: registers the renderers and hands the client's ticks to the client classes that use them. */
public class ClientProxy extends ServerProxy {

	@Override
	public void registerHandlers() {
		FMLCommonHandler.instance().bus().register(this);
		ClientRegistry.bindTileEntitySpecialRenderer(TileEntityFactionLeaderboard.class, new RenderFactionLeaderboard());
		RenderingRegistry.registerBlockHandler(new RenderPalisade());
		RenderingRegistry.registerBlockHandler(new RenderWall());
		RenderingRegistry.registerBlockHandler(new RenderBerliner());
		RenderingRegistry.registerBlockHandler(new RenderSandbags());
		GpuModelManager.register();
	}

	@SubscribeEvent
	public void clientTick(TickEvent.ClientTickEvent event) {
		if (event.phase == TickEvent.Phase.START) {
			ClientBorderParticles.beginTick();
		} else {
			PlayerActivityInput.tick();
			ClientPresentation.tick();
			ClientBorderParticles.endTick();
		}
	}
}
