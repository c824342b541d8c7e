// Stand-in for Minecraft 1.7.10's AxisAlignedBB: the 1.16 box under its 1.7.10 name, so 1.7.10 code returns one where 1.16 code expects a box.
package net.minecraft.util;

public class AxisAlignedBB extends net.minecraft.util.math.AxisAlignedBB {
    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) { super(x1, y1, z1, x2, y2, z2); }

    /** getBoundingBox */
    public static AxisAlignedBB func_72330_a(double x1, double y1, double z1, double x2, double y2, double z2) { return new AxisAlignedBB(x1, y1, z1, x2, y2, z2); }
}
