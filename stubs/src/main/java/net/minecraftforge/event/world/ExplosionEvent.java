// Stand-in for Forge's ExplosionEvent: Detonate lists the blocks about to go.
package net.minecraftforge.event.world;

import java.util.List;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.Explosion;
import net.minecraft.world.World;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    /** world, 1.7.10 */
    public final World world;
    private final Explosion explosion;

    public ExplosionEvent(World world, Explosion explosion) { this.world = world; this.explosion = explosion; }

    public World getWorld() { return world; }
    public Explosion getExplosion() { return explosion; }

    public static class Detonate extends ExplosionEvent {
        public Detonate(World world, Explosion explosion) { super(world, explosion); }

        /** The blocks about to go, as 1.7.10 positions; removing from this list spares a block. */
        public List<net.minecraft.world.ChunkPosition> getAffectedBlocks() {
            List<BlockPos> affected = getExplosion().func_180343_e();
            // Unlike Forge's list of BlockPos, this view builds a new position on each get, writes
            // through only on remove, and add or set throws UnsupportedOperationException.
            return new java.util.AbstractList<net.minecraft.world.ChunkPosition>() {
                @Override public net.minecraft.world.ChunkPosition get(int i) { BlockPos p = affected.get(i); return new net.minecraft.world.ChunkPosition(p.func_177958_n(), p.func_177956_o(), p.func_177952_p()); }
                @Override public int size() { return affected.size(); }
                @Override public net.minecraft.world.ChunkPosition remove(int i) { net.minecraft.world.ChunkPosition p = get(i); affected.remove(i); return p; }
            };
        }
    }
}
