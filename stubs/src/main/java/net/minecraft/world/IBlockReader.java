// Stand-in for Minecraft 1.16's IBlockReader.
package net.minecraft.world;

import net.minecraft.block.BlockState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;

/**
 * Declares only tile entity and block state lookups; Minecraft's IBlockReader also declares
 * getFluidState.
 */
public interface IBlockReader {
    TileEntity func_175625_s(BlockPos pos);
    BlockState func_180495_p(BlockPos pos);
}
