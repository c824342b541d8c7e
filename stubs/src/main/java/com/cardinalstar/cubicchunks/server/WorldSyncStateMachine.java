// Stand-in for Cubic Chunks' WorldSyncStateMachine (another mod): sends a cube's tile entities' description packets to a player.
package com.cardinalstar.cubicchunks.server;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.Packet;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.ChunkPosition;
import net.minecraft.world.WorldServer;

public class WorldSyncStateMachine {
    private final EntityPlayerMP player;
    private final Deque<Packet> queued = new ArrayDeque<>();

    public WorldSyncStateMachine(EntityPlayerMP player) { this.player = player; }

    /** Each tile of the cube sends its description at once. */
    public void sendCubeData(WorldServer world, int cubeX, int cubeY, int cubeZ) {
        for (int y = cubeY * 16; y < cubeY * 16 + 16; y++) for (int z = cubeZ * 16; z < cubeZ * 16 + 16; z++) for (int x = cubeX * 16; x < cubeX * 16 + 16; x++) {
            TileEntity tile = world.func_147438_o(x, y, z);
            if (tile != null) lambda$sendCubeData$3(new ChunkPosition(x, y, z), tile);
        }
        flush();
    }

    private void lambda$sendCubeData$3(ChunkPosition pos, TileEntity tile) {
        Packet packet = tile.func_145844_m();
        if (packet != null) player.field_71135_a.sendPacket(packet);
    }

    /** Descriptions queued for later ticks go out now. */
    public void flush() {
        while (!queued.isEmpty()) player.field_71135_a.sendPacket(queued.poll());
    }
}
