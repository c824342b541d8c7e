// Stand-in for Minecraft 1.7.10's RenderHelper: lighting switches for item drawing; nothing is drawn.
package net.minecraft.client.renderer;

public class RenderHelper {
    /** disableStandardItemLighting, enableGUIStandardItemLighting */
    public static void func_74518_a() {}
    public static void func_74520_c() {}
}
