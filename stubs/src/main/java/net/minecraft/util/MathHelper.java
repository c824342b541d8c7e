// Stand-in for Minecraft 1.7.10's MathHelper.
package net.minecraft.util;

/**
 * sin and cos use Math, not Minecraft's lookup table.
 */
public class MathHelper {
    /** sin */
    public static float func_76126_a(float value) { return (float) Math.sin(value); }
    /** cos */
    public static float func_76134_b(float value) { return (float) Math.cos(value); }
    /** floor_double */
    public static int func_76128_c(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }
}
