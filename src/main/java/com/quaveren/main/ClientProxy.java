package com.quaveren.main;

import com.quaveren.client.PlayerActivityInput;
import com.quaveren.client.earth.EarthMapLayerCache;
import com.quaveren.client.earth.EarthMapTileCache;
import com.quaveren.client.earth.XFEarthCreateWorldHandler;
import com.quaveren.client.earth.XFEarthHeightClient;
import com.quaveren.client.earth.GuiXFEarthMap;
import com.quaveren.client.flag.FactionFlagTextureManager;
import com.quaveren.client.journeymap.ClientBorderParticles;
import com.quaveren.client.journeymap.JourneyMapClaimOverlay;
import com.quaveren.client.render.ClientPresentation;
import com.quaveren.client.render.GpuModelManager;
import com.quaveren.client.render.ModelBounds;
import com.quaveren.client.render.RenderMetrics;
import com.quaveren.client.wallart.WallArtTextureCache;
import com.quaveren.inventory.gui.GUIXenofactionsTutorial;
import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.daily.DailyActionPacket;
import com.quaveren.packet.effect.EarthRoadSnapshotPacket;
import com.quaveren.render.RenderFactionLeaderboard;
import com.quaveren.render.RenderWallImage;
import com.quaveren.render.block.RenderBerliner;
import com.quaveren.render.block.RenderPalisade;
import com.quaveren.render.block.RenderSandbags;
import com.quaveren.render.block.RenderWall;
import com.quaveren.render.tileentity.RenderFactionDecoration;
import com.quaveren.render.tileentity.RenderProp;
import com.quaveren.tileentity.TileEntityFactionLeaderboard;
import com.quaveren.tileentity.TileEntityWallImage;
import com.quaveren.tileentity.clowder.TileEntityFactionDecoration;
import com.quaveren.tileentity.prop.TileEntityProp;
import com.quaveren.tileentity.prop.TileEntityStatue;
import com.quaveren.world.earth.network.XFEarthHeightPacket;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiDownloadTerrain;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.INetHandler;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.client.registry.RenderingRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import net.minecraftforge.common.MinecraftForge;

/** The client's side of the proxy: registers the renderers and hands the client's ticks to the client classes that use them. */
public class ClientProxy extends ServerProxy {

	@Override
	public void registerHandlers() {
		FMLCommonHandler.instance().bus().register(this);
		ClientRegistry.bindTileEntitySpecialRenderer(TileEntityFactionLeaderboard.class, new RenderFactionLeaderboard());
		ClientRegistry.bindTileEntitySpecialRenderer(TileEntityFactionDecoration.class, new RenderFactionDecoration());
		ClientRegistry.bindTileEntitySpecialRenderer(TileEntityWallImage.class, new RenderWallImage());
		RenderProp props = new RenderProp();
		ClientRegistry.bindTileEntitySpecialRenderer(TileEntityProp.class, props);
		ClientRegistry.bindTileEntitySpecialRenderer(TileEntityStatue.class, props);
		RenderingRegistry.registerBlockHandler(new RenderPalisade());
		RenderingRegistry.registerBlockHandler(new RenderWall());
		RenderingRegistry.registerBlockHandler(new RenderBerliner());
		RenderingRegistry.registerBlockHandler(new RenderSandbags());
		GpuModelManager.register();
		MinecraftForge.EVENT_BUS.register(new XFEarthCreateWorldHandler());
		EarthMapTileCache.registerReloadListener();
		XFEarthHeightClient.register();
	}

	/** Already on the client thread, for the session the request was made in. */
	@Override
	public void acceptWallArtChunk(String hash, long token, int dimension, int index, int total, int fullLength, byte[] bytes) {
		WallArtTextureCache.accept(hash, token, dimension, index, total, fullLength, bytes);
	}

	@Override
	public AxisAlignedBB modelBounds(TileEntity tile) {
		return ModelBounds.forTile(tile);
	}

	/** The client learns a faction's custom flag from its decorations as from the banners players wear. */
	@Override
	public void updateDecorationTexture(TileEntityFactionDecoration tile) {
		FactionFlagTextureManager.handleMetadata(tile.getFactionName(), tile.getCustomFlagHash());
	}

	/** The client players whose first tick in a loaded world has passed. */
	private final Set<Object> entered = Collections.newSetFromMap(new WeakHashMap<>());

	@SubscribeEvent
	public void clientTick(TickEvent.ClientTickEvent event) {
		if (event.phase == TickEvent.Phase.START) {
			ClientBorderParticles.beginTick();
		} else {
			PlayerActivityInput.tick();
			WallArtTextureCache.tick();
			ClientPresentation.tick();
			ClientBorderParticles.endTick();
			RenderMetrics.tick(FactionFlagTextureManager.size(), WallArtTextureCache.size(), WallArtTextureCache.pending());
			JourneyMapClaimOverlay.tick();
			Minecraft mc = Minecraft.func_71410_x();
			if (mc.field_71439_g != null && mc.field_71441_e != null && !(mc.field_71462_r instanceof GuiDownloadTerrain) && entered.add(mc.field_71439_g)) worldReady(mc);
		}
	}

	/**
	 * The player's world is ready: the tutorial shows until it has been finished or refused (its flag file); otherwise the
	 * server hears that the daily wheel may open now, so the wheel does not take the tutorial's place.
	 */
	private void worldReady(Minecraft mc) {
		if (mc.field_71462_r == null && !GUIXenofactionsTutorial.getFlagFile().exists()) mc.func_147108_a(new GUIXenofactionsTutorial());
		else PacketDispatcher.wrapper.sendToServer(DailyActionPacket.loginReady());
	}

	/** The Earth map item opens the map screen. */
	@Override
	public void openEarthMap() {
		Minecraft.func_71410_x().func_147108_a(new GuiXFEarthMap());
	}

	/** Earth height packets are queued as they arrive; the client tick handles them. */
	@Override
	public void receiveEarthHeight(XFEarthHeightPacket packet, INetHandler handler) {
		XFEarthHeightClient.receive(packet, handler);
	}

	/** The map profile reply goes to the open map screen, on the client thread. */
	@Override
	public void receiveEarthMap(final int request, final int dimension, final String profile, final String identity, final String error) {
		final Minecraft mc = Minecraft.func_71410_x();
		mc.func_152344_a(() -> {
			if (mc.field_71462_r instanceof GuiXFEarthMap) ((GuiXFEarthMap) mc.field_71462_r).receive(request, dimension, profile, identity, error);
		});
	}

	/** Layer parts are assembled on the client thread (their frames hold GL lists); a finished frame or a changed selection reaches the open map screen. */
	@Override
	public void receiveEarthLayers(final EarthRoadSnapshotPacket packet) {
		final Minecraft mc = Minecraft.func_71410_x();
		mc.func_152344_a(() -> {
			if (packet.token == 0 && EarthRoadSnapshotPacket.SELECTION_INVALIDATED.equals(packet.view)) {
				EarthMapLayerCache.clear();
				if (mc.field_71462_r instanceof GuiXFEarthMap) ((GuiXFEarthMap) mc.field_71462_r).invalidateLayers();
				return;
			}
			EarthMapLayerCache.Frame frame = EarthMapLayerCache.receive(packet);
			if (frame != null && mc.field_71462_r instanceof GuiXFEarthMap) ((GuiXFEarthMap) mc.field_71462_r).receiveLayers(frame);
		});
	}

	/** A decoration's description packet: the client's copy takes the faction, flag and colour. */
	@Override
	public void receiveDecoration(TileEntityFactionDecoration tile, NBTTagCompound data) {
		tile.func_145839_a(data);
	}
}
