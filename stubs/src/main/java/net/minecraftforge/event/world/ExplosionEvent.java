// Stand-in for Forge's ExplosionEvent: Detonate lists the blocks about to go.
package net.minecraftforge.event.world;

import java.util.List;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.Explosion;
import net.minecraft.world.World;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    private final World world;
    private final Explosion explosion;

    public ExplosionEvent(World world, Explosion explosion) { this.world = world; this.explosion = explosion; }

    public World getWorld() { return world; }
    public Explosion getExplosion() { return explosion; }

    public static class Detonate extends ExplosionEvent {
        public Detonate(World world, Explosion explosion) { super(world, explosion); }

        public List<BlockPos> getAffectedBlocks() { return getExplosion().func_180343_e(); }
    }
}
