// Stand-in for Minecraft 1.7.10's IIcon: a block texture's place in the texture atlas.
package net.minecraft.util;

public interface IIcon {
    /** getInterpolatedU: u in 0..16 pixels to the atlas coordinate. */
    float func_94214_a(double u);
    /** getInterpolatedV */
    float func_94207_b(double v);
}
