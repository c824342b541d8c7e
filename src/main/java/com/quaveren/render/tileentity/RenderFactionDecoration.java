/*
 * Draws a faction decoration block. It moves to the block's bottom centre and turns by the block
 * metadata. For the large flag block it also draws a half-width pole from the flag model. It then
 * hands the tile's flag design, colour, faction name and custom flag hash to FlagDesignRenderer,
 * with a callback that draws the cloth shape for the block type.
 */
package com.quaveren.render.tileentity;

import com.quaveren.blocks.ModBlocks;
import com.quaveren.client.render.RenderMetrics;
import com.quaveren.client.render.RenderState;
import com.quaveren.main.ResourceManager;
import com.quaveren.tileentity.clowder.TileEntityFactionDecoration;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.tileentity.TileEntity;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class RenderFactionDecoration extends TileEntitySpecialRenderer {
	@Override public void func_147500_a(TileEntity raw, double x, double y, double z, float partialTick) {
		RenderMetrics.tesr(10);
		TileEntityFactionDecoration tile = (TileEntityFactionDecoration)raw;
		boolean large = tile.func_145838_q() == ModBlocks.large_faction_flag;
		try (RenderState state = RenderState.model()) {
			GL11.glTranslated(x + .5, y, z + .5);
			GL11.glEnable(GL11.GL_LIGHTING);
			if (large) {
				// The large flag turns a quarter turn per metadata step, so metadata 3 gives 270
				// degrees.
				GL11.glRotatef(tile.func_145832_p() * 90, 0, 1, 0);
				RenderMetrics.bind(ResourceManager.flag_tex);
				GL11.glColor4f(1, 1, 1, 1);
				// The scale sits inside its own push and pop, in a finally block, so only the pole
				// is narrowed and the cloth drawn later keeps full width.
				GL11.glPushMatrix();
				try {
					GL11.glScalef(0.5F, 1, 0.5F);
					ResourceManager.flag_big.renderPart("Pole");
				} finally {
					GL11.glPopMatrix();
				}
			} else {
				int facing = tile.func_145832_p();
				// Facing 2 gives 180, 4 gives 270 and 5 gives 90 degrees; any other value, 3
				// included, leaves the banner unturned.
				GL11.glRotatef(facing == 2 ? 180 : facing == 4 ? 270 : facing == 5 ? 90 : 0, 0, 1, 0);
			}
			FlagDesignRenderer.render(tile.getFlag(), tile.getColor(), tile.getFactionName(), tile.getCustomFlagHash(), large ? LARGE_CLOTH : BANNER_CLOTH);
		}
	}

	private static final Runnable LARGE_CLOTH = () -> ResourceManager.flag_big.renderPart("Flag");
	/**
	 * The banner cloth is one quad 10/16 wide, from x -5/16 to 5/16, and 15/16 tall, from y 0.5/16
	 * to 15.5/16. It lies in the plane z = -7/16 with its normal along +z, and v runs from 1 at
	 * the bottom to 0 at the top.
	 */
	private static final Runnable BANNER_CLOTH = () -> {
		Tessellator tess = Tessellator.field_78398_a;
		tess.func_78382_b();
		tess.func_78375_b(0, 0, 1);
		tess.func_78374_a(-5/16D, 0.5D/16D, -7/16D, 0, 1);
		tess.func_78374_a(5/16D, 0.5D/16D, -7/16D, 1, 1);
		tess.func_78374_a(5/16D, 15.5D/16D, -7/16D, 1, 0);
		tess.func_78374_a(-5/16D, 15.5D/16D, -7/16D, 0, 0);
		tess.func_78381_a();
	};
}
