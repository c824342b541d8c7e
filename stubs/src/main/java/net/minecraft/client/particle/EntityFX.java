// Stand-in for Minecraft 1.7.10's EntityFX: a client particle at a position; nothing is drawn.
package net.minecraft.client.particle;

import net.minecraft.world.World;

public class EntityFX extends Particle {
    public EntityFX(World world, double x, double y, double z) { super(x, y, z); }
}
