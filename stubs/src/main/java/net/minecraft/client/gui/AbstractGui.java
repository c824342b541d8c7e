// Stand-in for Minecraft 1.16's AbstractGui: drawing helpers; nothing is drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

public abstract class AbstractGui {
    /** fill */
    public static void func_238467_a_(MatrixStack matrix, int x1, int y1, int x2, int y2, int color) {}
    /** blit */
    public static void func_238463_a_(MatrixStack matrix, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {}
}
