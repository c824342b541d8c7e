// Stand-in for Minecraft 1.16's TileEntityRenderer: registered and compiled, never drawn.
package net.minecraft.client.renderer.tileentity;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.tileentity.TileEntity;

public abstract class TileEntityRenderer<T extends TileEntity> {
    protected final TileEntityRendererDispatcher field_228858_b_;

    public TileEntityRenderer(TileEntityRendererDispatcher dispatcher) { field_228858_b_ = dispatcher; }

    /** render */
    public abstract void func_225616_a_(T tile, float partialTicks, MatrixStack matrix, IRenderTypeBuffer buffers, int light, int overlay);
    /** isGlobalRenderer */
    public boolean func_188185_a(T tile) { return false; }
}
