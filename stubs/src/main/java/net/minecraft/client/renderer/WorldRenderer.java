// Stand-in for Minecraft 1.16's WorldRenderer: full light everywhere.
package net.minecraft.client.renderer;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class WorldRenderer {
    /** getCombinedLight */
    public static int func_228421_a_(World world, BlockPos pos) { return 0xF000F0; }
}
