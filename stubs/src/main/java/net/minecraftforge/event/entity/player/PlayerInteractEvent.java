// Stand-in for Forge's PlayerInteractEvent: block clicks, with the 1.7.10 fields; cancelling stops the click.
package net.minecraftforge.event.entity.player;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent {
    private final Hand hand;
    private final BlockPos pos;
    private final Direction face;

    /** The 1.7.10 view of the same click. */
    public final Action action;
    public final int x, y, z;
    public final World world;
    public final EntityPlayer entityPlayer;
    /**
     * Cancelling the event leaves useBlock and useItem as they are in this stub, unlike Forge
     * 1.7.10, whose setCanceled also sets both to DENY.
     */
    public Event.Result useBlock = Event.Result.DEFAULT;
    public Event.Result useItem = Event.Result.DEFAULT;

    public enum Action { RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK, LEFT_CLICK_BLOCK }

    protected PlayerInteractEvent(PlayerEntity player, Hand hand, BlockPos pos, Direction face, Action action) {
        super(player); this.hand = hand; this.pos = pos; this.face = face;
        this.action = action; x = pos.func_177958_n(); y = pos.func_177956_o(); z = pos.func_177952_p(); world = player.field_70170_p; entityPlayer = player;
    }

    public Hand getHand() { return hand; }
    public ItemStack getItemStack() { return getPlayer().func_184586_b(hand); }
    public BlockPos getPos() { return pos; }
    public Direction getFace() { return face; }
    public World getWorld() { return getPlayer().field_70170_p; }

    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(PlayerEntity player, Hand hand, BlockPos pos, Direction face) { super(player, hand, pos, face, Action.RIGHT_CLICK_BLOCK); }
    }

    @Cancelable
    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(PlayerEntity player, BlockPos pos, Direction face) { super(player, Hand.MAIN_HAND, pos, face, Action.LEFT_CLICK_BLOCK); }
    }
}
