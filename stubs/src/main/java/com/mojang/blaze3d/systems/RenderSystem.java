// Stand-in for Mojang's blaze3d RenderSystem: nothing is drawn, so every call does nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void color4f(float r, float g, float b, float a) {}
}
