package com.quaveren.main;

import com.quaveren.client.PlayerActivityInput;
import com.quaveren.inventory.gui.GUIXenofactionsTutorial;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

/** The client's side of the proxy: hands the client's ticks to the client classes that use them. */
public class ClientProxy extends ServerProxy {

	@Override
	public void registerHandlers() {
		FMLCommonHandler.instance().bus().register(this);
	}

	/** The client players whose first tick in a world has passed. */
	private final Set<Object> entered = Collections.newSetFromMap(new WeakHashMap<>());

	@SubscribeEvent
	public void clientTick(TickEvent.ClientTickEvent event) {
		if (event.phase == TickEvent.Phase.END) {
			PlayerActivityInput.tick();
			Minecraft mc = Minecraft.func_71410_x();
			if (mc.field_71439_g != null && mc.field_71441_e != null && entered.add(mc.field_71439_g)) worldReady(mc);
		}
	}

	/** The player's world is ready: the tutorial shows until it has been finished or refused (its flag file). */
	private void worldReady(Minecraft mc) {
		if (mc.field_71462_r == null && !GUIXenofactionsTutorial.getFlagFile().exists()) mc.func_147108_a(new GUIXenofactionsTutorial());
	}
}
