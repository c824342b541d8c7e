// Stand-in for Minecraft 1.7.10's ISaveHandler: the world's folder; this game alone has it open.
package net.minecraft.world.storage;

import java.io.File;

import net.minecraft.world.MinecraftException;

public interface ISaveHandler {
    /** getWorldDirectory */
    File func_75765_b();
    /** checkSessionLock: the launcher is the only game on its world folder, so it always holds the lock. */
    default void func_75762_c() throws MinecraftException {}
}
