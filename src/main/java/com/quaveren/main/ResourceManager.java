/*
 * Holds the mod's client models and textures as static fields, so each one is built the first time
 * the class is touched rather than at mod load. The GpuModel fields go through GpuModelManager,
 * either from .obj files or from builder methods, and are drawn by the tile entity renderers. The
 * WavefrontObject fields are read directly from the hfr domain for the block rendering handlers.
 * The texture fields are only locations.
 */
package com.quaveren.main;

import com.quaveren.client.render.GpuModel;
import com.quaveren.client.render.GpuModelManager;
import com.quaveren.client.render.GpuTmtModels;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.model.obj.WavefrontObject;

/**
 * The client's models and textures. Loaded on first use by a renderer, when the GL context exists;
 * the retained models are reloaded with the resources.
 */
public class ResourceManager {

	// Retained models, drawn by the tile entity renderers.
	public static final GpuModel flag = GpuModelManager.obj("models/flag.obj");
	/**
	 * These paths name no domain; GpuModelManager decides where they are looked up, unlike the
	 * WavefrontObjects below, which name the hfr domain themselves.
	 */
	public static final GpuModel flag_big = GpuModelManager.obj("models/flag_big.obj");
	public static final GpuModel cap = GpuModelManager.obj("models/cap.obj");
	public static final GpuModel net_2 = GpuModelManager.obj("models/net_2.obj");
	public static final GpuModel uni = GpuModelManager.obj("models/uni.obj");
	public static final GpuModel factory = GpuModelManager.obj("models/factory.obj");
	public static final GpuModel temple = GpuModelManager.obj("models/temple.obj");
	public static final GpuModel devon = GpuModelManager.obj("models/devon.obj");
	public static final GpuModel statue = GpuModelManager.obj("models/statue.obj");
	/**
	 * These three come from GpuTmtModels builder methods passed as suppliers instead of from .obj
	 * files.
	 */
	public static final GpuModel mill = GpuModelManager.create(GpuTmtModels::mill);
	public static final GpuModel hesco = GpuModelManager.create(GpuTmtModels::hesco);
	public static final GpuModel tent = GpuModelManager.create(GpuTmtModels::tent);

	// Models the block rendering handlers put into the chunk's tessellator.
	public static final WavefrontObject berliner = new WavefrontObject(new ResourceLocation("hfr", "models/berliner.obj"));
	public static final WavefrontObject palisade = new WavefrontObject(new ResourceLocation("hfr", "models/palisade.obj"));
	public static final WavefrontObject sandbags = new WavefrontObject(new ResourceLocation("hfr", "models/sandbags.obj"));
	public static final WavefrontObject wall = new WavefrontObject(new ResourceLocation("hfr", "models/wall.obj"));

	/**
	 * Only resource locations; nothing in this class reads the images.
	 */
	public static final ResourceLocation flag_tex = new ResourceLocation("hfr", "textures/models/flag.png");
	public static final ResourceLocation tmt_hescoblock = new ResourceLocation("hfr", "textures/models/hescoblock.png");
	public static final ResourceLocation tmt_tptent = new ResourceLocation("hfr", "textures/models/tptent.png");
	public static final ResourceLocation tmt_statue = new ResourceLocation("hfr", "textures/models/statue.png");
}
