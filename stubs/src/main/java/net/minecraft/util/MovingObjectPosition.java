// Stand-in for Minecraft 1.7.10's MovingObjectPosition: where a ray hit a block, and on which side.
package net.minecraft.util;

public class MovingObjectPosition {
    /** blockX, blockY, blockZ */
    public int field_72311_b, field_72312_c, field_72309_d;
    /** sideHit: 0 down, 1 up, 2 north, 3 south, 4 west, 5 east */
    public int field_72310_e;
    /** hitVec */
    public Vec3 field_72307_f;

    public MovingObjectPosition(int x, int y, int z, int side, Vec3 hit) {
        field_72311_b = x; field_72312_c = y; field_72309_d = z; field_72310_e = side; field_72307_f = hit;
    }
}
