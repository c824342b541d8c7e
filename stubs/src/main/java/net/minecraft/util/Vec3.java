// Stand-in for Minecraft 1.7.10's Vec3: a point or direction.
package net.minecraft.util;

public class Vec3 {
    public double field_72450_a, field_72448_b, field_72449_c;

    /**
     * Keeps -0.0, which Minecraft's Vec3 stores as 0.0.
     */
    protected Vec3(double x, double y, double z) { field_72450_a = x; field_72448_b = y; field_72449_c = z; }

    /** createVectorHelper */
    public static Vec3 func_72443_a(double x, double y, double z) { return new Vec3(x, y, z); }

    /** squareDistanceTo */
    public double func_72436_e(Vec3 o) {
        double dx = o.field_72450_a - field_72450_a, dy = o.field_72448_b - field_72448_b, dz = o.field_72449_c - field_72449_c;
        return dx * dx + dy * dy + dz * dz;
    }
}
