/*
 * Draws a wall image tile as a single textured quad just off one face of its block, sized by the
 * tile's display width and height in blocks. The texture is looked up in `WallArtTextureCache` by
 * the tile's image hash, and nothing is drawn until the cache has one. GL state changes are made
 * inside a `RenderState.model()` try-with-resources block, which closes at the end of the draw.
 */
package com.quaveren.render;

import com.quaveren.client.render.RenderState;
import com.quaveren.client.wallart.WallArtTextureCache;
import com.quaveren.tileentity.TileEntityWallImage;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class RenderWallImage extends TileEntitySpecialRenderer {

    @Override
    public void func_147500_a(TileEntity raw, double x, double y, double z, float tick) {
        if (!(raw instanceof TileEntityWallImage)) return;
        TileEntityWallImage tile = (TileEntityWallImage) raw;
        ResourceLocation texture = WallArtTextureCache.get(tile.getImageHash());
        // A null texture means the image for this hash is not available yet, so the tile is
        // skipped this frame.
        if (texture == null) return;

        try (RenderState state = RenderState.model()) {
            Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);

            double w = tile.getDisplayWidth();
            double h = tile.getDisplayHeight();
            // Offsets the quad from the block face so it does not z-fight with the surface.
            double eps = 0.002;

            // All vertices below are block-local, with (0,0,0) at the block's minimum corner.
            GL11.glTranslated(x, y, z);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_CULL_FACE);

            Tessellator tessellator = Tessellator.field_78398_a;
            tessellator.func_78382_b();

            // Only facings 2 through 5 emit vertices; any other value starts and draws an empty
            // batch.
            switch (tile.getFacing()) {
                // The v coordinate is 1 at the bottom and 0 at the top so the image stands
                // upright. The quad runs from x 0 to w at z = eps, so w = 2, h = 1 covers two
                // blocks toward +x and one block up.
                case 2: // north side of the block
                    tessellator.func_78374_a(0.0, 0.0, eps, 0.0, 1.0);
                    tessellator.func_78374_a(w, 0.0, eps, 1.0, 1.0);
                    tessellator.func_78374_a(w, h, eps, 1.0, 0.0);
                    tessellator.func_78374_a(0.0, h, eps, 0.0, 0.0);
                    break;
                // Anchored at x = 1 and extending toward -x, so u still runs left to right when
                // viewed from the south. For example, w = 2 spans x 1 to -1.
                case 3: // south side of the block
                    tessellator.func_78374_a(1.0, 0.0, 1.0 - eps, 0.0, 1.0);
                    tessellator.func_78374_a(1.0 - w, 0.0, 1.0 - eps, 1.0, 1.0);
                    tessellator.func_78374_a(1.0 - w, h, 1.0 - eps, 1.0, 0.0);
                    tessellator.func_78374_a(1.0, h, 1.0 - eps, 0.0, 0.0);
                    break;
                // Lies in the plane x = eps and extends from z = 1 toward -z by w.
                case 4: // west
                    tessellator.func_78374_a(eps, 0.0, 1.0, 0.0, 1.0);
                    tessellator.func_78374_a(eps, 0.0, 1.0 - w, 1.0, 1.0);
                    tessellator.func_78374_a(eps, h, 1.0 - w, 1.0, 0.0);
                    tessellator.func_78374_a(eps, h, 1.0, 0.0, 0.0);
                    break;
                // Lies in the plane x = 1 - eps and extends from z = 0 toward +z by w.
                case 5: // east
                    tessellator.func_78374_a(1.0 - eps, 0.0, 0.0, 0.0, 1.0);
                    tessellator.func_78374_a(1.0 - eps, 0.0, w, 1.0, 1.0);
                    tessellator.func_78374_a(1.0 - eps, h, w, 1.0, 0.0);
                    tessellator.func_78374_a(1.0 - eps, h, 0.0, 0.0, 0.0);
                    break;
                default:
                    break;
            }
            tessellator.func_78381_a();
            // Lighting is switched back on before the `RenderState` closes.
            GL11.glEnable(GL11.GL_LIGHTING);
        }
    }
}
