// Stand-in for Minecraft 1.7.10's BlockContainer: a block with a tile entity, which goes with the block.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public abstract class BlockContainer extends Block implements ITileEntityProvider {
    protected BlockContainer(Material material) { super(material); }

    @Override public boolean hasTileEntity(BlockState state) { return true; }
}
