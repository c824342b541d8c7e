// Stand-in for Minecraft's ParticleManager: counts the particles the client adds.
package net.minecraft.client.particle;

import net.minecraft.particles.IParticleData;

public class ParticleManager {
    private int added;

    /** addParticle */
    public Particle func_199280_a(IParticleData type, double x, double y, double z, double vx, double vy, double vz) { added++; return new Particle(x, y, z); }
    public int added() { return added; }
}
