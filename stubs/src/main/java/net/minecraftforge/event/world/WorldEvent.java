// Stand-in for Forge's WorldEvent, with Unload.
package net.minecraftforge.event.world;

import net.minecraft.world.IWorld;
import net.minecraftforge.eventbus.api.Event;

public class WorldEvent extends Event {
    /** world, 1.7.10 */
    public final net.minecraft.world.World world;

    /**
     * Throws ClassCastException for a non-World IWorld, unlike Forge.
     */
    public WorldEvent(IWorld world) { this.world = (net.minecraft.world.World) world; }

    public IWorld getWorld() { return world; }

    public static class Unload extends WorldEvent {
        public Unload(IWorld world) { super(world); }
    }
}
