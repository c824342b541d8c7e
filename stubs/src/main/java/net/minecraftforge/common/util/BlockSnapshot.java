// Stand-in for Forge 1.16's BlockSnapshot: a block and its tile data before a change, to undo it.
package net.minecraftforge.common.util;

import net.minecraft.block.BlockState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IWorld;
import net.minecraft.world.World;

public class BlockSnapshot {
    private final World world;
    private final BlockPos pos;
    private final BlockState replaced;
    private final CompoundNBT tile;
    private final int flags;
    /** x, y, z, 1.7.10 */
    public final int x, y, z;

    private BlockSnapshot(World world, BlockPos pos, int flags) {
        this.world = world; this.pos = pos.func_185334_h(); this.flags = flags;
        x = pos.func_177958_n(); y = pos.func_177956_o(); z = pos.func_177952_p();
        replaced = world.func_180495_p(pos);
        TileEntity t = world.func_175625_s(pos);
        tile = t == null ? null : t.func_189515_b(new CompoundNBT());
    }

    public static BlockSnapshot create(RegistryKey<World> dim, IWorld world, BlockPos pos) { return create(dim, world, pos, 3); }
    public static BlockSnapshot create(RegistryKey<World> dim, IWorld world, BlockPos pos, int flags) { return new BlockSnapshot((World) world, pos, flags); }

    public BlockPos getPos() { return pos; }
    public IWorld getWorld() { return world; }
    public BlockState getCurrentBlock() { return world.func_180495_p(pos); }

    /** Puts the replaced block and its tile data back. */
    public boolean restore(boolean force, boolean notifyNeighbors) {
        // force is ignored here and true is always returned; Forge instead returns false without
        // force when the block has changed since the snapshot.
        world.func_180501_a(pos, replaced, notifyNeighbors ? flags : 2);
        TileEntity t = world.func_175625_s(pos);
        if (t != null && tile != null) t.func_230337_a_(replaced, tile);
        return true;
    }
}
