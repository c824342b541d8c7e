// Stand-in for Minecraft's TextureManager: textures by location; nothing is drawn, so binding does nothing.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
    private final java.util.Map<ResourceLocation, ITextureObject> loaded = new java.util.HashMap<>();

    public void func_110577_a(ResourceLocation texture) {}
    /** loadTexture, 1.7.10: keeps the texture under the location. */
    public boolean func_110579_a(ResourceLocation location, ITextureObject texture) { loaded.put(location, texture); return true; }
}
