// Stand-in for Minecraft's ParticleManager: particles are made, never drawn.
package net.minecraft.client.particle;

import net.minecraft.particles.IParticleData;

public class ParticleManager {
    /** addParticle */
    public Particle func_199280_a(IParticleData type, double x, double y, double z, double vx, double vy, double vz) { return new Particle(x, y, z); }
}
