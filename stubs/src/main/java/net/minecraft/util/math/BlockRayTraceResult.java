// Stand-in for Minecraft's BlockRayTraceResult: a clicked block face.
package net.minecraft.util.math;

import net.minecraft.util.Direction;
import net.minecraft.util.math.vector.Vector3d;

public class BlockRayTraceResult extends RayTraceResult {
    private final Direction face;
    private final BlockPos pos;

    /**
     * Ignores inside, which Minecraft stores and reports.
     */
    public BlockRayTraceResult(Vector3d hit, Direction face, BlockPos pos, boolean inside) { super(hit); this.face = face; this.pos = pos; }

    public BlockPos func_216350_a() { return pos; }
    public Direction func_216354_b() { return face; }
}
