// Stand-in for Minecraft's WorldBorder: a square around 0,0.
package net.minecraft.world.border;

import net.minecraft.util.math.BlockPos;

public class WorldBorder {
    private final double radius = 2.9999984E7D;

    /** contains */
    public boolean func_177746_a(BlockPos pos) { return Math.abs(pos.func_177958_n() + 0.5) < radius && Math.abs(pos.func_177952_p() + 0.5) < radius; }
}
