// Stand-in for Forge 1.7.10's DimensionManager: the server's worlds by dimension id.
package net.minecraftforge.common;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.server.ServerWorld;

public class DimensionManager {
    /** The world of dimension 0 (the overworld), -1 (the nether) or 1 (the end); null for another id or without a server. */
    public static ServerWorld getWorld(int id) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        return server == null || id < -1 || id > 1 ? null : server.func_71218_a(id);
    }
}
