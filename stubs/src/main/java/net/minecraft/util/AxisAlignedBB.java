// Stand-in for Minecraft 1.7.10's AxisAlignedBB: the 1.16 box under its 1.7.10 name, so 1.7.10 code returns one where 1.16 code expects a box.
package net.minecraft.util;

public class AxisAlignedBB extends net.minecraft.util.math.AxisAlignedBB {
    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) { super(x1, y1, z1, x2, y2, z2); }

    /** getBoundingBox */
    public static AxisAlignedBB func_72330_a(double x1, double y1, double z1, double x2, double y2, double z2) { return new AxisAlignedBB(x1, y1, z1, x2, y2, z2); }

    /** calculateIntercept: where the segment from a to b first enters the box, with the side it enters by (block position 0); null when it misses. */
    public MovingObjectPosition func_72327_a(Vec3 a, Vec3 b) {
        double[] from = { a.field_72450_a, a.field_72448_b, a.field_72449_c }, to = { b.field_72450_a, b.field_72448_b, b.field_72449_c };
        double[] min = { field_72340_a, field_72338_b, field_72339_c }, max = { field_72336_d, field_72337_e, field_72334_f };
        double enter = 0, leave = 1;
        int side = -1;
        for (int axis = 0; axis < 3; axis++) {
            double d = to[axis] - from[axis];
            if (d == 0) {
                if (from[axis] < min[axis] || from[axis] > max[axis]) return null;
                continue;
            }
            double t1 = (min[axis] - from[axis]) / d, t2 = (max[axis] - from[axis]) / d;
            int near = axis == 0 ? (d > 0 ? 4 : 5) : axis == 1 ? (d > 0 ? 0 : 1) : (d > 0 ? 2 : 3);
            if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
            if (t1 > enter) { enter = t1; side = near; }
            leave = Math.min(leave, t2);
            if (enter > leave) return null;
        }
        if (side < 0) return null;
        return new MovingObjectPosition(0, 0, 0, side, Vec3.func_72443_a(from[0] + (to[0] - from[0]) * enter,
            from[1] + (to[1] - from[1]) * enter, from[2] + (to[2] - from[2]) * enter));
    }
}
