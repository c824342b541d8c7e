// Stand-in for Minecraft 1.16's ChestTileEntityRenderer: registered, never drawn.
package net.minecraft.client.renderer.tileentity;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.tileentity.TileEntity;

/**
 * Render draws nothing; Minecraft's draws the chest model and lid.
 */
public class ChestTileEntityRenderer<T extends TileEntity> extends TileEntityRenderer<T> {
    public ChestTileEntityRenderer(TileEntityRendererDispatcher dispatcher) { super(dispatcher); }

    @Override public void func_225616_a_(T tile, float partialTicks, MatrixStack matrix, IRenderTypeBuffer buffers, int light, int overlay) {}
}
