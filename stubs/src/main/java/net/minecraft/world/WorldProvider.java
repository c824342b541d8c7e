// Stand-in for Minecraft 1.7.10's WorldProvider: a world's dimension id.
package net.minecraft.world;

public class WorldProvider {
    /** dimensionId: 0 the overworld, -1 the nether, 1 the end */
    public final int field_76574_g;

    public WorldProvider(int dimensionId) { field_76574_g = dimensionId; }
}
