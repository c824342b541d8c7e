// Stand-in for Minecraft 1.7.10's TextureUtil: the missing-texture placeholder.
package net.minecraft.client.renderer.texture;

public class TextureUtil {
    /** missingTexture */
    public static final DynamicTexture field_111001_a = new DynamicTexture(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));
}
