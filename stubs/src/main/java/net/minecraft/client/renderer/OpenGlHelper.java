// Stand-in for Minecraft 1.7.10's OpenGlHelper: the lightmap texture unit and its coordinates; nothing is drawn.
package net.minecraft.client.renderer;

public class OpenGlHelper {
    /** defaultTexUnit, lightmapTexUnit */
    public static int field_77478_a = 33984, field_77476_b = 33985;
    /** The lightmap coordinates last set. */
    public static float lastBrightnessX, lastBrightnessY;

    /** setClientActiveTexture */
    public static void func_77472_b(int unit) {}
    /** setLightmapTextureCoords */
    public static void func_77475_a(int unit, float x, float y) { if (unit == field_77476_b) { lastBrightnessX = x; lastBrightnessY = y; } }
}
