// Stand-in for Minecraft 1.16's ItemUseContext: a right-click on a block face with an item.
package net.minecraft.item;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.World;

public class ItemUseContext {
    private final PlayerEntity player;
    private final Hand hand;
    private final BlockRayTraceResult hit;
    private final World world;
    private final ItemStack stack;

    public ItemUseContext(PlayerEntity player, Hand hand, BlockRayTraceResult hit) { this(player.field_70170_p, player, hand, player.func_184586_b(hand), hit); }
    protected ItemUseContext(World world, PlayerEntity player, Hand hand, ItemStack stack, BlockRayTraceResult hit) {
        this.player = player; this.hand = hand; this.hit = hit; this.world = world; this.stack = stack;
    }

    /** getPos: the clicked block. */
    public BlockPos func_195995_a() { return hit.func_216350_a(); }
    /** getFace */
    public Direction func_196000_l() { return hit.func_216354_b(); }
    /** getItem */
    public ItemStack func_195996_i() { return stack; }
    /** getPlayer */
    public PlayerEntity func_195999_j() { return player; }
    public Hand func_221531_n() { return hand; }
    /** getWorld */
    public World func_195991_k() { return world; }
    /** getPlacementHorizontalFacing */
    public Direction func_195992_f() { return player == null ? Direction.NORTH : player.func_174811_aO(); }
    protected BlockRayTraceResult hit() { return hit; }
}
