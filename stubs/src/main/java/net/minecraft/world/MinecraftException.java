// Stand-in for Minecraft 1.7.10's MinecraftException: the world's session lock is held by another game.
package net.minecraft.world;

public class MinecraftException extends Exception {
    public MinecraftException(String message) { super(message); }
}
