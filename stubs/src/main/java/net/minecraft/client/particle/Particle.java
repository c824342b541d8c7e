// Stand-in for Minecraft's Particle: a position and a tint; nothing is drawn.
package net.minecraft.client.particle;

public class Particle {
    public final double x, y, z;
    private float red = 1, green = 1, blue = 1;

    public Particle(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /** setColor */
    public void func_70538_b(float red, float green, float blue) { this.red = red; this.green = green; this.blue = blue; }
}
