// Stand-in for Minecraft 1.7.10's TileEntitySpecialRenderer: a tile entity's renderer, bound through ClientRegistry; never drawn here.
package net.minecraft.client.renderer.tileentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.tileentity.TileEntity;

public abstract class TileEntitySpecialRenderer {
    /** renderTileEntityAt */
    public abstract void func_147500_a(TileEntity tile, double x, double y, double z, float partialTicks);

    /** getFontRenderer: the client's font. */
    protected FontRenderer func_147498_b() { return Minecraft.func_71410_x().field_71466_p; }
}
