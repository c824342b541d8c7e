// Stand-in for Minecraft 1.7.10's ITileEntityProvider: a block that makes a tile entity.
package net.minecraft.block;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public interface ITileEntityProvider {
    /** createNewTileEntity: the world asks it when the block is set, with the block's metadata. */
    TileEntity func_149915_a(World world, int metadata);
}
