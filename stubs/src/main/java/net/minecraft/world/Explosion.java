// Stand-in for Minecraft's Explosion: a position and the blocks it will destroy.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;

public class Explosion {
    private final Vector3d position;
    private final List<BlockPos> affected = new ArrayList<>();

    public Explosion(Vector3d position) { this.position = position; }

    public Vector3d getPosition() { return position; }
    public List<BlockPos> func_180343_e() { return affected; }
}
