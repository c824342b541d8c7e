// Stand-in for Minecraft 1.16's Heightmap.
package net.minecraft.world.gen;

public class Heightmap {
    public enum Type { MOTION_BLOCKING, WORLD_SURFACE }
}
