// Stand-in for Minecraft 1.7.10's IBlockAccess: what can read blocks by position (the World is one).
package net.minecraft.world;

public interface IBlockAccess {
}
