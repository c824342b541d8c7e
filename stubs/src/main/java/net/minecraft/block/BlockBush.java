// Stand-in for Minecraft 1.7.10's BlockBush: plants that stand on a block.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockBush extends Block {
    protected BlockBush(Material material) { super(material); }
}
