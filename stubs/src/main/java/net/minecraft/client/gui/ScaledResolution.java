// Stand-in for Minecraft 1.7.10's ScaledResolution: the GUI scale of the display (the headless display is drawn at scale 1).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    public ScaledResolution(Minecraft mc, int width, int height) {}
    /** getScaleFactor */
    public int func_78325_e() { return 1; }
}
