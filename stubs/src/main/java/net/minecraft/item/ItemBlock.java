// Stand-in for Minecraft 1.7.10's ItemBlock: the item of a block (1.16's BlockItem is one), placing a 1.7.10 block with its metadata.
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class ItemBlock extends Item {
    /** field_150939_a: the block */
    public final Block field_150939_a;

    public ItemBlock(Block block) { this(block, new Item.Properties()); }
    protected ItemBlock(Block block, Item.Properties properties) {
        super(properties);
        field_150939_a = block;
        field_179220_a.put(block, this);
    }

    /** onItemUse, 1.7.10: sets the block in the clicked one when it can be replaced, else beside the clicked face, with the item's metadata; then the block learns who placed it. */
    @Override public boolean func_77648_a(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ) {
        BlockPos pos = new BlockPos(x, y, z);
        if (!world.func_180495_p(pos).func_185904_a().func_76222_j()) pos = pos.func_177972_a(Direction.values()[side]);
        if (stack.func_190926_b() || !world.func_180495_p(pos).func_185904_a().func_76222_j()) return false;
        x = pos.func_177958_n(); y = pos.func_177956_o(); z = pos.func_177952_p();
        if (!field_150939_a.func_149707_d(world, x, y, z, side)) return false;
        int meta = field_150939_a.func_149660_a(world, x, y, z, side, hitX, hitY, hitZ, func_77647_b(stack.func_77960_j()));
        if (!placeBlockAt(stack, player, world, x, y, z, side, hitX, hitY, hitZ, meta)) return false;
        if (!((PlayerEntity) player).func_184812_l_()) stack.func_190918_g(1);
        return true;
    }

    /** Forge 1.7.10: sets the block with the metadata; then the block learns who placed it. */
    public boolean placeBlockAt(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ, int metadata) {
        if (!world.func_147465_d(x, y, z, field_150939_a, metadata, 3)) return false;
        if (world.func_147439_a(x, y, z) == field_150939_a) field_150939_a.func_149689_a(world, x, y, z, player, stack);
        return true;
    }
}
