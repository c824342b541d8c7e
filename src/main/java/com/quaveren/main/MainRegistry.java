package com.quaveren.main;

import com.quaveren.blocks.ModBlocks;
import com.quaveren.command.CommandClowderAdmin;
import com.quaveren.command.CommandInvSee;
import com.quaveren.command.CommandXFlags;
import com.quaveren.command.CommandXRewards;
import com.quaveren.config.PlayerPresenceConfig;
import com.quaveren.config.XFConfig;
import com.quaveren.data.PlayerMarketData;
import com.quaveren.ender.EnderChestInteraction;
import com.quaveren.ender.EnderChestRestrictions;
import com.quaveren.handler.GUIHandler;
import com.quaveren.items.ModItems;
import com.quaveren.leaderboard.FactionLeaderboards;
import com.quaveren.lib.RefStrings;
import com.quaveren.packet.PacketDispatcher;
import com.quaveren.rewards.ChatRewardConfig;
import com.quaveren.rewards.ChatRewardService;
import com.quaveren.tdm.TDMServerTaskQueue;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.Mod.EventHandler;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.network.NetworkRegistry;

import net.minecraftforge.common.MinecraftForge;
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
		XFConfig.load(config);
		PlayerPresenceConfig.load(config);
		ChatRewardConfig.configure(event.getModConfigurationDirectory());
		ModBlocks.mainRegistry();
		ModItems.mainRegistry();
		PacketDispatcher.registerPackets();
	}

	@EventHandler
	public void init(FMLInitializationEvent event) {
		FMLCommonHandler.instance().bus().register(new PlayerActivityTracker());
		FMLCommonHandler.instance().bus().register(new TDMServerTaskQueue());
		ChatRewardService chatRewards = new ChatRewardService();
		MinecraftForge.EVENT_BUS.register(chatRewards);
		FMLCommonHandler.instance().bus().register(chatRewards);
		NetworkRegistry.INSTANCE.registerGuiHandler(instance, new GUIHandler());
		MinecraftForge.EVENT_BUS.register(new EnderChestInteraction());
		proxy.registerHandlers();
	}

	@EventHandler
	public void postInit(FMLPostInitializationEvent event) {
		// Item ids in the ender chest rules and the chat rewards are checked against the registry, so every mod's items
		// must be registered first.
		EnderChestRestrictions.load(config);
		ChatRewardConfig.load();
	}

	@EventHandler
	public void serverStarting(FMLServerStartingEvent event) {
		event.registerServerCommand(new CommandClowderAdmin());
		event.registerServerCommand(new CommandInvSee());
		event.registerServerCommand(new CommandXRewards());
		event.registerServerCommand(new CommandXFlags());
	}

	@EventHandler
	public void serverStopping(FMLServerStoppingEvent event) {
		ChatRewardService.clear();
		FactionLeaderboards.clear();
		PlayerMarketData.release();
	}
}
