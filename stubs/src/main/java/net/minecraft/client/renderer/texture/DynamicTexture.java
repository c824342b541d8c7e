// Stand-in for Minecraft 1.7.10's DynamicTexture: an image's pixels as a texture; nothing is uploaded.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public class DynamicTexture implements ITextureObject {
    public DynamicTexture(BufferedImage image) {}

    /** deleteGlTexture */
    public void func_147631_c() {}
}
