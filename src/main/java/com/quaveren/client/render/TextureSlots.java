/*
 * Keeps a fixed number of texture slots, each with a location made once, and tracks which slots
 * hold a DynamicTexture. Callers find an empty slot with free, fill it with upload and empty it
 * with release or clear. Releasing points the location back at TextureUtil.field_111001_a, so it
 * is left on that texture rather than on a freed one.
 */
package com.quaveren.client.render;

import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.util.ResourceLocation;

/**
 * Fixed pool of dynamic textures registered under reusable resource locations.
 */
public final class TextureSlots {

    private final ResourceLocation[] locations;
    private final DynamicTexture[] textures;

    public TextureSlots(String namespace, int count) {
        locations = new ResourceLocation[count];
        textures = new DynamicTexture[count];
        for (int i = 0; i < count; i++)
            locations[i] = new ResourceLocation("hfr", "client_cache/" + namespace + "/" + i);
    }

    /**
     * Returns the lowest empty index, or -1 when every slot is filled.
     */
    public int free() {
        for (int index = 0; index < textures.length; index++)
            if (textures[index] == null) return index;
        return -1;
    }

    public ResourceLocation location(int index) {
        return locations[index];
    }

    public void upload(int index, BufferedImage image) {
        // Releasing first frees any texture already in the slot, so uploading again into the same
        // index does not keep the old one.
        release(index);
        DynamicTexture texture = new DynamicTexture(image);
        try {
            if (!Minecraft.func_71410_x().func_110434_K().func_110579_a(locations[index], texture))
                throw new IllegalStateException("Could not register texture slot");
            textures[index] = texture;
        } catch (RuntimeException failure) {
            texture.func_147631_c();
            Minecraft.func_71410_x().func_110434_K().func_110579_a(locations[index], TextureUtil.field_111001_a);
            throw failure;
        }
    }

    public void release(int index) {
        DynamicTexture texture = textures[index];
        if (texture == null) return;
        // The slot is nulled before freeing, so a second release of the same index returns at
        // once.
        textures[index] = null;
        texture.func_147631_c();
        Minecraft.func_71410_x().func_110434_K().func_110579_a(locations[index], TextureUtil.field_111001_a);
    }

    public void clear() {
        for (int index = 0; index < textures.length; index++) release(index);
    }
}
