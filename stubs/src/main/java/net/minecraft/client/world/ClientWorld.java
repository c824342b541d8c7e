// Stand-in for Minecraft 1.16's ClientWorld: the client's view of a dimension, reading the server world's blocks.
package net.minecraft.client.world;

import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public class ClientWorld extends World {
    public ClientWorld(ServerWorld server) { super(server.func_234923_W_(), true, server.blocks(), server.tiles()); }
}
