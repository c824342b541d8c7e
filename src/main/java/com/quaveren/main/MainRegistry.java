/*
 * Drives the mod through Forge's load stages and the server's life. preInit reads hfr.cfg into a
 * Configuration held in a static field, then builds blocks, items, recipes and the packet channel.
 * init puts the event listeners on the FML and Forge buses. postInit runs once every mod's items
 * exist: it loads the ender chest rules, writes hfr.cfg back and loads the reward files. Each
 * server start registers the commands and reads the overworld's Earth profile into the static
 * border fields, and each stop clears the services' static state.
 */
package com.quaveren.main;

import com.quaveren.blocks.ModBlocks;
import com.quaveren.clowder.ClaimTerrainService;
import com.quaveren.command.CommandClowderAdmin;
import com.quaveren.command.CommandInvSee;
import com.quaveren.command.CommandXFlags;
import com.quaveren.command.CommandXDaily;
import com.quaveren.command.CommandXRewards;
import com.quaveren.daily.DailyRewardConfig;
import com.quaveren.daily.DailyRewardService;
import com.quaveren.config.PlayerPresenceConfig;
import com.quaveren.config.XFConfig;
import com.quaveren.data.ClowderData;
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
import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.XFEarthProfileLoader;
import com.quaveren.world.earth.XFEarthRegistry;
import com.quaveren.world.earth.geo.XFEarthGeoImportJob;
import com.quaveren.world.earth.network.XFEarthHeightSync;
import com.quaveren.world.earth.roads.XFEarthRoadImport;
import com.quaveren.world.earth.roads.XFEarthRoadMap;
import com.quaveren.world.earth.roads.XFEarthRoadState;
import com.quaveren.world.earth.roads.XFEarthWorkQueue;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.Mod.EventHandler;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.NetworkRegistry;

import net.minecraft.entity.player.EntityPlayerMP;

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

	/**
	 * Filled in by FML with the mod's instance; init hands it to the GUI handler registration.
	 */
	@Mod.Instance(RefStrings.MODID)
	public static MainRegistry instance;

	/**
	 * FML picks the client or server class named in RefStrings by side. Because the field's type
	 * is ServerProxy, the client class has to extend it, and on a dedicated server ServerProxy's
	 * empty methods are what run.
	 */
	@SidedProxy(clientSide = RefStrings.CLIENTSIDE, serverSide = RefStrings.SERVERSIDE)
	public static ServerProxy proxy;

	/**
	 * Shared logger named after the mod; serverStarting uses it for the height networking warning.
	 */
	public static Logger logger = LogManager.getLogger(RefStrings.NAME);

	/** The Earth overworld's block edges (west, east, north, south; east and south exclusive), set at server start from its profile. */
	public static double borderNegX, borderPosX, borderNegZ, borderPosZ;

	/**
	 * Kept from preInit to postInit: the ender chest rules are read into it only after every mod's
	 * items are registered, and only then is it saved.
	 */
	private static Configuration config;

	@EventHandler
	public void preInit(FMLPreInitializationEvent event) {
		// The suggested file is this mod's file in the config directory; XFConfig and
		// PlayerPresenceConfig read their settings from it before anything below is built.
		config = new Configuration(event.getSuggestedConfigurationFile());
		XFConfig.load(config);
		PlayerPresenceConfig.load(config);
		// The chat and daily rewards are given the config directory here, but their files are only
		// loaded in postInit.
		ChatRewardConfig.configure(event.getModConfigurationDirectory());
		DailyRewardConfig.configure(config);
		DailyRewardConfig.configure(event.getModConfigurationDirectory());
		ModBlocks.mainRegistry();
		ModItems.mainRegistry();
		XenoRecipes.registerSurvivalRecipes();
		// Registers every message on the channel; both sides run preInit, so client and server
		// build the same list.
		PacketDispatcher.registerPackets();
		XFEarthRegistry.register();
	}

	@EventHandler
	public void init(FMLInitializationEvent event) {
		// Tick, login and logout events come on the FML bus and world and chat events on the Forge
		// bus. The chat and daily reward services each put one instance on both buses, so both
		// kinds of event reach the same object.
		FMLCommonHandler.instance().bus().register(new PlayerActivityTracker());
		FMLCommonHandler.instance().bus().register(new TDMServerTaskQueue());
		ChatRewardService chatRewards = new ChatRewardService();
		MinecraftForge.EVENT_BUS.register(chatRewards);
		FMLCommonHandler.instance().bus().register(chatRewards);
		DailyRewardService dailyRewards = new DailyRewardService();
		MinecraftForge.EVENT_BUS.register(dailyRewards);
		FMLCommonHandler.instance().bus().register(dailyRewards);
		// The achievements' icons are the blocks, so this comes after ModBlocks.
		XFAchievements.register();
		// The GUI handler is tied to this mod's instance, which FML injected into the static field
		// above.
		NetworkRegistry.INSTANCE.registerGuiHandler(instance, new GUIHandler());
		MinecraftForge.EVENT_BUS.register(new EnderChestInteraction());
		MinecraftForge.EVENT_BUS.register(new XFEarthRoadState());
		MinecraftForge.EVENT_BUS.register(new ClaimTerrainService());
		FMLCommonHandler.instance().bus().register(new EarthTicks());
		FMLCommonHandler.instance().bus().register(XFEarthHeightSync.events());
		// The side hook comes last; on a dedicated server ServerProxy's registerHandlers does
		// nothing.
		proxy.registerHandlers();
	}

	@EventHandler
	public void postInit(FMLPostInitializationEvent event) {
		// Item ids in the ender chest rules and the chat rewards are checked against the registry, so every mod's items
		// must be registered first.
		EnderChestRestrictions.load(config);
		// Every setting is defined now, so hfr.cfg holds each one with its comment from the first start.
		config.save();
		// The reward files are read after hfr.cfg is saved, from the directory given to them in
		// preInit.
		ChatRewardConfig.load();
		DailyRewardConfig.load();
	}

	@EventHandler
	public void serverStarting(FMLServerStartingEvent event) {
		// Commands are registered anew for each server the process starts.
		event.registerServerCommand(new CommandClowderAdmin());
		event.registerServerCommand(new CommandInvSee());
		event.registerServerCommand(new CommandXRewards());
		event.registerServerCommand(new CommandXDaily());
		// The daily reward service's static state is cleared at server start as well as at stop.
		DailyRewardService.clear();
		event.registerServerCommand(new CommandXFlags());
		// The Earth profile comes from the overworld, dimension 0. With no profile, the border
		// fields and height networking are left untouched, so the borders keep the values they
		// already had (0 on a first start).
		XFEarthProfile earth = XFEarthProfileLoader.forWorld(event.getServer().func_71218_a(0));
		if (earth != null) {
			// The profile's maximums are the last block inside, so one is added to give an
			// exclusive edge. For example, minimumX -1000 and maximumX 999 give borderNegX -1000
			// and borderPosX 1000, 2000 blocks wide.
			borderNegX = earth.getBounds().minimumX; borderPosX = earth.getBounds().maximumX + 1;
			borderNegZ = earth.getBounds().minimumZ; borderPosZ = earth.getBounds().maximumZ + 1;
			try {
				// A refused bind is only logged; the borders above are already set and the server
				// starts anyway.
				XFEarthHeightSync.bind(event.getServer().func_71218_a(0), earth);
			} catch (Exception refused) {
				logger.warn("Extended-height Earth networking refused: " + refused.getMessage());
			}
		}
	}

	@EventHandler
	public void serverStopping(FMLServerStoppingEvent event) {
		// Each service's static state is released when the server stops. The road import is
		// cancelled before the road map, work queue and road state are cleared, and the clowder
		// data is released last.
		ChatRewardService.clear();
		DailyRewardService.clear();
		FactionLeaderboards.clear();
		PlayerMarketData.release();
		XFEarthGeoImportJob.shutdown();
		XFEarthRoadImport.cancelAll();
		XFEarthRoadMap.clear();
		XFEarthWorkQueue.clear();
		XFEarthRoadState.clear();
		XFEarthHeightSync.clear();
		ClaimTerrainService.clear();
		ClowderData.release();
	}

	/** The Earth work queue and the claim terrain checks run on the server tick; a player who leaves drops their map request. */
	public static final class EarthTicks {
		@SubscribeEvent
		public void tick(TickEvent.ServerTickEvent event) {
			// The server tick event fires once at START and once at END of each tick. Returning on
			// START makes the work queue and terrain checks run once per tick, after the world has
			// ticked.
			if (event.phase != TickEvent.Phase.END) return;
			XFEarthWorkQueue.tick();
			ClaimTerrainService.tick();
		}

		@SubscribeEvent
		public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
			// Only server-side players have a map request to drop.
			if (event.player instanceof EntityPlayerMP) XFEarthRoadMap.logout((EntityPlayerMP) event.player);
		}
	}
}
