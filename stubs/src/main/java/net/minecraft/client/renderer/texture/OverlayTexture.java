// Stand-in for Minecraft 1.16's OverlayTexture.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int field_229196_a_ = 655360;
}
