// Stand-in for Forge's ForgeEventFactory: posts the place events.
package net.minecraftforge.event;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.util.Direction;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.world.BlockEvent;

public class ForgeEventFactory {
    /** onBlockPlace: true when the placement was cancelled. */
    public static boolean onBlockPlace(Entity entity, BlockSnapshot snapshot, Direction face) {
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, snapshot.getWorld().func_180495_p(snapshot.getPos().func_177972_a(face.func_176734_d())), entity));
    }

    public static boolean onMultiBlockPlace(Entity entity, List<BlockSnapshot> snapshots, Direction face) {
        BlockSnapshot first = snapshots.get(0);
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityMultiPlaceEvent(snapshots, first.getWorld().func_180495_p(first.getPos().func_177972_a(face.func_176734_d())), entity));
    }
}
