/*
 * Renders the sandbags OBJ model both in the world and in the inventory. The inventory path starts
 * and finishes its own tessellator batch, shifted down half a block and drawn without shading. The
 * world path centres the model in the block and picks one of two rotations from the metadata.
 */
package com.quaveren.render.block;

import com.quaveren.main.ResourceManager;

import cpw.mods.fml.client.registry.ISimpleBlockRenderingHandler;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.IIcon;
import net.minecraft.world.IBlockAccess;

import org.lwjgl.opengl.GL11;

public class RenderSandbags implements ISimpleBlockRenderingHandler {

	@Override
	public void renderInventoryBlock(Block block, int metadata, int modelID, RenderBlocks r) {
		// The matrix push is balanced by the pop at the end, so the downward shift does not affect
		// other inventory items.
		GL11.glPushMatrix();
		Tessellator tessellator = Tessellator.field_78398_a;
		IIcon iicon = block.func_149691_a(0, 0);
		tessellator.func_78386_a(1.0F, 1.0F, 1.0F);

		if (r.func_147744_b()){
			iicon = r.field_147840_d;
		}

		GL11.glTranslated(0.0, -0.5, 0.0);
		tessellator.func_78382_b();
      	// Rotation 0 and shadow false leave the model unrotated and unshaded.
      	ObjUtil.renderWithIcon(ResourceManager.sandbags, iicon, tessellator, 0, false);
		tessellator.func_78381_a();
		GL11.glPopMatrix();
	}

	@Override
	public boolean renderWorldBlock(IBlockAccess world, int x, int y, int z, Block block, int modelId, RenderBlocks renderer) {

		Tessellator tessellator = Tessellator.field_78398_a;
		IIcon iicon = block.func_149691_a(0, world.func_72805_g(x, y, z));

		tessellator.func_78380_c(block.func_149677_c(world, x, y, z));
		tessellator.func_78386_a(1.0F, 1.0F, 1.0F);

		if (renderer.func_147744_b()){
			iicon = renderer.field_147840_d;
		}

		// After the quarter turn is added below, metadata 0..3 ends at 0 rad and any higher
		// metadata ends at -π/2 rad.
		float rotation = -(float)Math.PI;

		if(world.func_72805_g(x, y, z) < 4)
			rotation = -(float)(Math.PI / 2D);

		rotation += (float)(Math.PI / 2D);
		// Centres the model in the block horizontally and undoes the shift right after drawing.
		tessellator.func_78372_c(x + 0.5f, y, z + 0.5f);
		ObjUtil.renderWithIcon(ResourceManager.sandbags, iicon, tessellator, rotation, true);
		tessellator.func_78372_c(-x - 0.5f, -y, -z - 0.5f);

		return true;
	}

	@Override
	public boolean shouldRender3DInInventory(int modelId) {
		// True so the inventory path above is used for item rendering.
		return true;
	}

	@Override
	public int getRenderId() {
		return 10006;
	}

}
