/*
 * Samples packed brightness in the tile's column at tile y plus yOffset rounded down, and sends
 * its low and high 16 bits as the two lightmap coordinates.
 */
package com.quaveren.client.render;

import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.tileentity.TileEntity;

/**
 * Applies packed Minecraft block brightness.
 */
public final class ModelLighting {

    private ModelLighting() {
    }

    public static void cloth(TileEntity tile, double yOffset) {
        int y = (int) Math.floor(tile.field_145848_d + yOffset);
        int light = tile.func_145831_w().func_72802_i(tile.field_145851_c, y, tile.field_145849_e, 0);
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light & 0xFFFF, light >>> 16);
    }
}
