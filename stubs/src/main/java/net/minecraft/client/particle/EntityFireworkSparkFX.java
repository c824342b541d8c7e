// Stand-in for Minecraft 1.7.10's EntityFireworkSparkFX: a tinted firework spark; nothing is drawn.
package net.minecraft.client.particle;

import net.minecraft.world.World;

public class EntityFireworkSparkFX extends EntityFX {
    public EntityFireworkSparkFX(World world, double x, double y, double z, double vx, double vy, double vz, ParticleManager effects) { super(world, x, y, z); }

    /** setColour: 0xRRGGBB */
    public void func_92044_a(int color) { func_70538_b((color >> 16 & 255) / 255F, (color >> 8 & 255) / 255F, (color & 255) / 255F); }
}
