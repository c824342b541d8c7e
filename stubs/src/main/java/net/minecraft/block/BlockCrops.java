// Stand-in for Minecraft 1.7.10's BlockCrops: a crop on farmland, metadata 0 to 7 (7 grown), dropping its crop once grown and its seed before.
// The launcher's world has no random ticks, so a crop does not grow by itself.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.item.Item;

public class BlockCrops extends BlockBush {
    protected BlockCrops() { super(Material.field_151585_k); }

    /** getSeed */
    protected Item func_149866_i() { return null; }
    /** getCrop */
    protected Item func_149865_P() { return null; }

    @Override public Item func_149650_a(int meta, java.util.Random random, int fortune) { return meta == 7 ? func_149865_P() : func_149866_i(); }
}
