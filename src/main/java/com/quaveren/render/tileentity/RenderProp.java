/*
 * Draws several prop blocks from their models. Each one is moved to its bottom centre and, for the
 * hesco block and the tent, alpha blending is switched on. Each block then gets its own base turn,
 * a further turn read from its metadata, and a per-block offset measured in sixteenths of a block.
 * Last comes the texture bind and the model draw. The offsets are applied after the turns, so they
 * move along the turned axes.
 */
package com.quaveren.render.tileentity;

import com.quaveren.blocks.ModBlocks;
import com.quaveren.client.render.RenderMetrics;
import com.quaveren.client.render.RenderState;
import com.quaveren.main.ResourceManager;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.tileentity.TileEntity;

import org.lwjgl.opengl.GL11;

public class RenderProp extends TileEntitySpecialRenderer {

	@Override
	public void func_147500_a(TileEntity tile, double x, double y, double z, float partialTick) {
		RenderMetrics.tesr(4);
		try (RenderState state = RenderState.model()) {
			GL11.glTranslated(x + 0.5, y, z + 0.5);
			GL11.glEnable(GL11.GL_LIGHTING);
			GL11.glEnable(GL11.GL_CULL_FACE);

			Block b = tile.func_145838_q();
			if(b == ModBlocks.hesco_block || b == ModBlocks.tp_tent){
				GL11.glEnable(GL11.GL_BLEND);
				GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
				// Fragments with alpha at or below 0.001 are discarded, while partly transparent
				// ones still blend.
				GL11.glAlphaFunc(GL11.GL_GREATER, 0.001F);
			}
			
			if(b == ModBlocks.hesco_block){
				GL11.glRotatef(180F, 0.0F, 1.0F, 0.0F);
			}
			
			if(b == ModBlocks.tp_tent){
				GL11.glRotatef(90F, 0.0F, 1.0F, 0.0F);
			}
			
			if(b == ModBlocks.statue){
				GL11.glRotatef(90F, 0.0F, 1.0F, 0.0F);
			}
			
			// Metadata 12 to 15 map to cases 2 to 5. For example, 12 turns 90 degrees and 14 turns
			// 180. Any other value adds no turn.
			switch(tile.func_145832_p() - 10){
			case 2: GL11.glRotatef(90, 0, 1, 0); break;
			case 3: GL11.glRotatef(270, 0, 1, 0); break;
			case 4: GL11.glRotatef(180, 0, 1, 0); break;
			case 5: GL11.glRotatef(0, 0, 1, 0); break;
			}
			
			// p is one sixteenth of a block.
			float p = 1F / 16F;
			
			if(b == ModBlocks.palisade){
				// This shifts the palisade half a pixel along -x and 8.5 pixels along -z.
				GL11.glTranslated(-p/2, 0, -8F*p - p/2);
			}

			if(b == ModBlocks.stone_wall){
				GL11.glTranslated(0, 0, 8F*p);
			}
			
			if(b == ModBlocks.brick_wall){
				GL11.glTranslated(0, 0, 8F*p);
			}
			
			if(b == ModBlocks.great_wall){
				GL11.glTranslated(0, 0, 8F*p);
			}
			
			if(b == ModBlocks.berlin_wall){
				GL11.glTranslated(0, 0, 8F*p);
			}
			
			if(b == ModBlocks.tp_tent){
				// This moves the tent 26 pixels along x, which is 1.625 blocks, and 37.5 pixels
				// along z, which is 2.34375 blocks.
				GL11.glTranslated(24F*p + 2F*p, 0, 36F*p + 3F*p/2F);
			}
			
			if(b == ModBlocks.statue){
				GL11.glTranslated(0, 0, 3F*p);
			}

			if(b == ModBlocks.hesco_block){
				RenderMetrics.bind(ResourceManager.tmt_hescoblock);
				ResourceManager.hesco.renderAll();
			}
			
			if(b == ModBlocks.tp_tent){
				RenderMetrics.bind(ResourceManager.tmt_tptent);
				ResourceManager.tent.renderAll();
			}
			
			if(b == ModBlocks.statue){
				RenderMetrics.bind(ResourceManager.tmt_statue);
				ResourceManager.statue.renderAll();
			}
		}
	}
}
