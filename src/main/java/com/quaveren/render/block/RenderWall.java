/*
 * World renderer for a block drawn from the wall OBJ model. Only metadata 12 and above produces
 * geometry; the metadata selects a quarter-turn rotation and an edge-or-corner offset. The
 * tessellator is translated there for the `ObjUtil` call and translated back afterwards. The
 * inventory callback draws nothing.
 */
package com.quaveren.render.block;

import com.quaveren.main.ResourceManager;

import cpw.mods.fml.client.registry.ISimpleBlockRenderingHandler;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.IIcon;
import net.minecraft.world.IBlockAccess;

public class RenderWall implements ISimpleBlockRenderingHandler {

	@Override
	public void renderInventoryBlock(Block block, int metadata, int modelID, RenderBlocks r) {
		return;
	}

	@Override
	public boolean renderWorldBlock(IBlockAccess world, int x, int y, int z, Block block, int modelId, RenderBlocks renderer) {

		Tessellator tessellator = Tessellator.field_78398_a;
		IIcon iicon = block.func_149691_a(0, world.func_72805_g(x, y, z));

		tessellator.func_78380_c(block.func_149677_c(world, x, y, z));
		tessellator.func_78386_a(1.0F, 1.0F, 1.0F);

		// When the renderer reports an override texture, it takes the place of the block's icon.
		if (renderer.func_147744_b()){
			iicon = renderer.field_147840_d;
		}

		// Metadata below 12 returns true without adding any geometry.
		if(world.func_72805_g(x, y, z) < 12){
			return true;
		}

		float rot = 0;
		float p = 1F / 16F;

		float offsetX = (float)x;
		float offsetY = (float)y;
		float offsetZ = (float)z;

		// Metadata 12..15 maps to cases 2..5. For example, metadata 15 gives rotation 0 with the
		// model origin at (x+0.5, y, z+1).
		switch(world.func_72805_g(x, y, z) - 10){
		case 2:
			rot = 90;
			offsetX += 1;
			offsetZ += 0.5F;
			break;
		case 3:
			rot = 270;
			offsetZ += 0.5F;
			break;
		case 4:
			rot = 180;
			offsetX += 0.5F;
			break;
		case 5:
			rot = 0;
			offsetX += 0.5F;
			offsetZ += 1;
			break;
		}

		tessellator.func_78372_c(offsetX, offsetY, offsetZ);
		// The angle in degrees becomes radians, and shading by face normal is enabled.
		ObjUtil.renderWithIcon(ResourceManager.wall, iicon, tessellator, (float) (rot * Math.PI / 180D), true);
		tessellator.func_78372_c(-offsetX, -offsetY, -offsetZ);

		return true;
	}

	@Override
	public boolean shouldRender3DInInventory(int modelId) {
		return false;
	}

	@Override
	public int getRenderId() {
		// Must equal the block's render type for this handler to be chosen.
		return 10003;
	}

}
