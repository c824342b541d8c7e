package com.quaveren.client.render;

import net.minecraft.client.renderer.OpenGlHelper;

import org.lwjgl.opengl.GL11;

/**
 * Small GL state guard for models with fixed-function side effects.
 * Saves GL attributes, the current matrix and the lightmap coordinates,
 * and restores them on close().
 */
public final class RenderState implements AutoCloseable {

    private final float lightX;
    private final float lightY;

    /**
     * Each instance pushes attributes and the matrix, so close() must run exactly once or the GL
     * stacks go unbalanced.
     */
    public RenderState() {
        GL11.glPushAttrib(287181);
        GL11.glPushMatrix();
        lightX = OpenGlHelper.lastBrightnessX;
        lightY = OpenGlHelper.lastBrightnessY;
    }

    /**
     * Creates a state guard, seeds only the fixed-function state
     * required by solidly textured models, and defers cleanup to close().
     */
    public static RenderState model() {
        // Callers should pair this with try-with-resources so the state is restored even when
        // drawing throws.
        RenderState state = new RenderState();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        return state;
    }

    @Override
    public void close() {
        GL11.glPopMatrix();
        // This restores the lightmap coordinates saved at construction.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, lightX, lightY);
        GL11.glPopAttrib();
    }
}
