// Stand-in for Minecraft 1.16's RenderType: a texture to draw with.
package net.minecraft.client.renderer;

import net.minecraft.util.ResourceLocation;

public class RenderType {
    private final ResourceLocation texture;

    private RenderType(ResourceLocation texture) { this.texture = texture; }

    /** getEntitySolid */
    public static RenderType func_228638_b_(ResourceLocation texture) { return new RenderType(texture); }
    /** getEntityCutoutNoCull */
    public static RenderType func_228644_e_(ResourceLocation texture) { return new RenderType(texture); }
}
