package com.quaveren.render.tileentity;

import com.quaveren.client.render.RenderMetrics;
import com.quaveren.clowder.ClowderFlag;

import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/**
 * Draws a faction's flag on a cloth: the pattern tinted with the faction's colour, then the
 * pattern's overlay untinted just in front of it. A faction without a pattern flies the first one.
 */
final class FlagDesignRenderer {

	private FlagDesignRenderer() {
	}

	static void render(ClowderFlag flag, int color, String factionName, String customFlagHash, Runnable cloth) {
		String pattern = (flag == ClowderFlag.NONE ? ClowderFlag.TRI : flag).name;
		RenderMetrics.bind(new ResourceLocation("hfr", "textures/flags/flag_" + pattern + ".png"));
		GL11.glColor4f((color >> 16 & 255) / 255F, (color >> 8 & 255) / 255F, (color & 255) / 255F, 1);
		cloth.run();
		RenderMetrics.bind(new ResourceLocation("hfr", "textures/flags/flag_" + pattern + "_overlay.png"));
		GL11.glColor4f(1, 1, 1, 1);
		GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
		GL11.glPolygonOffset(-1, -1);
		cloth.run();
		GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
	}
}
