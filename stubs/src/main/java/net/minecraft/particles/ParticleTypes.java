// Stand-in for Minecraft's ParticleTypes.
package net.minecraft.particles;

public class ParticleTypes {
    /** END_ROD */
    public static final IParticleData field_197629_v = new IParticleData() {};
}
