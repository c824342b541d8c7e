// Stand-in for Minecraft's RayTraceResult: where a click hit.
package net.minecraft.util.math;

import net.minecraft.util.math.vector.Vector3d;

public abstract class RayTraceResult {
    protected final Vector3d field_216348_a;

    protected RayTraceResult(Vector3d hit) { field_216348_a = hit; }
}
