/*
 * Draws a faction leaderboard in front of its block as a dark 4-by-3-block panel with text on top.
 * The metric title, unit and unavailable notice come from the tile's metric, and the ranked rows
 * come from the tile's NBT rows. GL attributes, the matrix and the lightmap coordinates are saved
 * first and restored in `finally`, so the lighting, culling and texture changes made here do not
 * leak into later rendering even if drawing throws.
 */
package com.quaveren.render;

import com.quaveren.leaderboard.FactionLeaderboards;
import com.quaveren.tileentity.TileEntityFactionLeaderboard;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class RenderFactionLeaderboard extends TileEntitySpecialRenderer {

    @Override
    public void func_147500_a(TileEntity raw, double x, double y, double z, float partialTicks) {
        // The cast is unchecked, so this renderer must only be bound to
        // `TileEntityFactionLeaderboard`.
        TileEntityFactionLeaderboard tile = (TileEntityFactionLeaderboard) raw;
        FactionLeaderboards.Metric metric = tile.getMetric();
        // The current lightmap coordinates are saved because the board is forced to full
        // brightness (240, 240) below and must be put back afterwards.
        float lightX = OpenGlHelper.lastBrightnessX;
        float lightY = OpenGlHelper.lastBrightnessY;

        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        GL11.glPushMatrix();
        try {
            GL11.glTranslated(x + 0.5, y, z + 0.5);
            // Only the low two bits of the block metadata pick the facing, as quarter turns about
            // Y. For example, metadata 6 gives 6 & 3 = 2, which is a 180° rotation.
            GL11.glRotatef((tile.func_145832_p() & 3) * 90.0F, 0.0F, 1.0F, 0.0F);
            GL11.glDisable(GL11.GL_LIGHTING);
            OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
            GL11.glDisable(GL11.GL_CULL_FACE);
            // With texturing off, the quad is a flat colour set by `glColor4f`.
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glColor4f(0.035F, 0.05F, 0.075F, 1.0F);
            Tessellator tessellator = Tessellator.field_78398_a;
            tessellator.func_78382_b();
            // The origin is the block centre, so z = 0.505 puts the panel just past the block face
            // at 0.5. It spans x -2..2 and y 0..3.
            tessellator.func_78377_a(-2.0, 0.0, 0.505);
            tessellator.func_78377_a(2.0, 0.0, 0.505);
            tessellator.func_78377_a(2.0, 3.0, 0.505);
            tessellator.func_78377_a(-2.0, 3.0, 0.505);
            tessellator.func_78381_a();

            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_CULL_FACE);
            // Moves to the panel's top-left text origin, at z 0.51, which is slightly in front of
            // the background quad at 0.505.
            GL11.glTranslated(-1.85, 2.8, 0.51);
            // One font pixel becomes 0.01 block and Y is flipped so text lines grow downward. The
            // 370-pixel column width therefore equals 3.7 blocks, matching the -1.85..1.85 span.
            GL11.glScalef(0.01F, -0.01F, 0.01F);
            final FontRenderer font = func_147498_b();
            font.func_78276_b("FACTION LEADERBOARD", 0, 0, 0xFFD36A);
            font.func_78276_b(metric.title + (metric.unit.isEmpty() ? "" : " (" + metric.unit + ")"), 0, 18, 0xFFFFFF);
            font.func_78276_b("Rank", 0, 42, 0xAABBDD);
            font.func_78276_b("Faction", 35, 42, 0xAABBDD);
            // Right-aligned to x = 370 by subtracting the string's pixel width; the row values use
            // the same rule.
            font.func_78276_b("Value", 370 - font.func_78256_a("Value"), 42, 0xAABBDD);
            // The unavailable notice takes precedence over the empty-table message, but the rows
            // are still drawn after either one.
            if (!metric.unavailable.isEmpty()) {
                font.func_78276_b(metric.unavailable, 0, 70, 0xFFD36A);
            } else if (tile.rowCount() == 0) {
                font.func_78276_b("No eligible factions.", 0, 70, 0xCCCCCC);
            }
            for (int i = 0; i < tile.rowCount(); i++) {
                NBTTagCompound row = tile.row(i);
                // Rows start at y 64 and are 18 pixels apart. The tenth row (i = 9) lands at 64 +
                // 162 = 226, above the footer at 258.
                int line = 64 + i * 18;
                font.func_78276_b(Integer.toString(row.func_74762_e("rank")), 0, line, 0xFFD36A);
                // The name is trimmed to 225 pixels so it stays clear of the right-aligned value
                // column.
                font.func_78276_b(font.func_78269_a(row.func_74779_i("name"), 225), 35, line, 0xFFFFFF);
                String value = row.func_74779_i("value");
                font.func_78276_b(value, 370 - font.func_78256_a(value), line, 0xFFFFFF);
            }
            font.func_78276_b("Top 10 | Server refresh: 200 ticks", 0, 258, 0xAABBDD);
        } finally {
            // The lightmap is restored before the matrix and attributes are popped, so the next
            // renderer starts from the saved brightness.
            OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, lightX, lightY);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }
}
