// Stand-in for Minecraft 1.7.10's ItemSeeds: plants its crop on top of its soil block, where the player may build.
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.world.World;

public class ItemSeeds extends Item {
    private final Block crop, soil;

    public ItemSeeds(Block crop, Block soil) { this.crop = crop; this.soil = soil; }

    @Override public boolean func_77648_a(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ) {
        if (side != 1 || !player.func_82247_a(x, y, z, side, stack) || !player.func_82247_a(x, y + 1, z, side, stack)) return false;
        if (world.func_147439_a(x, y, z) != soil || !world.func_147437_c(x, y + 1, z)) return false;
        world.func_147449_b(x, y + 1, z, crop);
        if (!((PlayerEntity) player).func_184812_l_()) stack.func_190918_g(1);
        return true;
    }
}
