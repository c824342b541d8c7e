// Stand-in for Forge's BlockEvent: block breaks and placements; cancelling stops them. A placement is one event for both
// generations: 1.16's EntityPlaceEvent is 1.7.10's PlaceEvent (player, item in hand, snapshot), and the block's world and position
// are 1.7.10's fields too.
package net.minecraftforge.event.world;

import java.util.List;

import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IWorld;
import net.minecraft.world.World;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    /** 1.7.10: the world and the block's position. */
    public final World world;
    public final int x, y, z;
    private final BlockPos pos;
    private final BlockState state;

    /**
     * Unlike Forge, which keeps any IWorld, this cast throws ClassCastException for an IWorld that
     * is not a World.
     */
    public BlockEvent(IWorld world, BlockPos pos, BlockState state) { this.world = (World) world; this.pos = pos; this.state = state; x = pos.func_177958_n(); y = pos.func_177956_o(); z = pos.func_177952_p(); }

    public IWorld getWorld() { return world; }
    public BlockPos getPos() { return pos; }
    public BlockState getState() { return state; }

    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final PlayerEntity player;

        /**
         * Keeps no experience to drop, unlike Forge's BreakEvent, which has getExpToDrop and
         * setExpToDrop.
         */
        public BreakEvent(World world, BlockPos pos, BlockState state, PlayerEntity player) { super(world, pos, state); this.player = player; }

        public PlayerEntity getPlayer() { return player; }
    }

    /** 1.7.10: a player placed a block with the stack in hand. */
    @Cancelable
    public static class PlaceEvent extends BlockEvent {
        public final EntityPlayer player;
        public final ItemStack itemInHand;
        public final BlockSnapshot blockSnapshot;

        public PlaceEvent(BlockSnapshot snapshot, Entity entity) {
            super(snapshot.getWorld(), snapshot.getPos(), snapshot.getCurrentBlock());
            player = entity instanceof EntityPlayer ? (EntityPlayer) entity : null;
            itemInHand = player == null ? null : player.func_70694_bm();
            blockSnapshot = snapshot;
        }
    }

    @Cancelable
    public static class EntityPlaceEvent extends PlaceEvent {
        private final Entity entity;

        /**
         * Drops placedAgainst, unlike Forge, whose getPlacedAgainst returns it.
         */
        public EntityPlaceEvent(BlockSnapshot snapshot, BlockState placedAgainst, Entity entity) {
            super(snapshot, entity);
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }
    }

    /** MultiPlaceEvent, 1.7.10: the same event as 1.16's EntityMultiPlaceEvent. */
    @Cancelable
    public static class MultiPlaceEvent extends EntityPlaceEvent {
        private final List<BlockSnapshot> snapshots;

        public MultiPlaceEvent(List<BlockSnapshot> snapshots, BlockState placedAgainst, Entity entity) { super(snapshots.get(0), placedAgainst, entity); this.snapshots = snapshots; }

        public List<BlockSnapshot> getReplacedBlockSnapshots() { return snapshots; }
    }

    @Cancelable
    public static class EntityMultiPlaceEvent extends MultiPlaceEvent {
        public EntityMultiPlaceEvent(List<BlockSnapshot> snapshots, BlockState placedAgainst, Entity entity) { super(snapshots, placedAgainst, entity); }
    }
}
