// Stand-in for Minecraft's ParticleManager: particles are made and counted, never drawn.
package net.minecraft.client.particle;

import net.minecraft.particles.IParticleData;

public class ParticleManager {
    /** Particles made since the launcher last reported them. */
    public int spawned;

    /** addParticle */
    /** addEffect, 1.7.10 */
    public void func_78873_a(EntityFX effect) { spawned++; }
    public Particle func_199280_a(IParticleData type, double x, double y, double z, double vx, double vy, double vz) { spawned++; return new Particle(x, y, z); }
}
