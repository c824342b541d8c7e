package com.quaveren.main;

import com.quaveren.command.CommandClowderAdmin;
import com.quaveren.command.CommandInvSee;
import com.quaveren.config.PlayerPresenceConfig;
import com.quaveren.ender.EnderChestRestrictions;
import com.quaveren.lib.RefStrings;
import com.quaveren.packet.PacketDispatcher;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.Mod.EventHandler;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;

import net.minecraftforge.common.config.Configuration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The 1.7.10 half of the mod: loads hfr.cfg, registers the packets, the event handlers and, at
 * server start, the commands.
 */
@Mod(modid = RefStrings.MODID, name = RefStrings.NAME, version = RefStrings.VERSION)
public class MainRegistry {

	@Mod.Instance(RefStrings.MODID)
	public static MainRegistry instance;

	@SidedProxy(clientSide = RefStrings.CLIENTSIDE, serverSide = RefStrings.SERVERSIDE)
	public static ServerProxy proxy;

	public static Logger logger = LogManager.getLogger(RefStrings.NAME);

	private static Configuration config;

	@EventHandler
	public void preInit(FMLPreInitializationEvent event) {
		config = new Configuration(event.getSuggestedConfigurationFile());
		PlayerPresenceConfig.load(config);
		PacketDispatcher.registerPackets();
	}

	@EventHandler
	public void init(FMLInitializationEvent event) {
		FMLCommonHandler.instance().bus().register(new PlayerActivityTracker());
		proxy.registerHandlers();
	}

	@EventHandler
	public void postInit(FMLPostInitializationEvent event) {
		// Item ids in the ender chest rules are checked against the registry, so every mod's items
		// must be registered first.
		EnderChestRestrictions.load(config);
	}

	@EventHandler
	public void serverStarting(FMLServerStartingEvent event) {
		event.registerServerCommand(new CommandClowderAdmin());
		event.registerServerCommand(new CommandInvSee());
	}
}
