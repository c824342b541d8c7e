// Stand-in for Cubic Chunks' CubicPlayerManager (another mod): the player manager of a cubic world. A player added gets the height
// bounds, then the column they stand in and the cubes of their feet and below, through the mod's channel; the tiles of that cube go through the world's sync.
package com.cardinalstar.cubicchunks.server;

import com.cardinalstar.cubicchunks.network.NetworkChannel;
import com.cardinalstar.cubicchunks.network.Packets;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.management.PlayerManager;
import net.minecraft.world.WorldServer;

public class CubicPlayerManager extends PlayerManager {
    public CubicPlayerManager(WorldServer world) { super(world); }

    @Override public void func_72683_a(EntityPlayerMP player) { addPlayer(player); }
    @Override public void func_72695_c(EntityPlayerMP player) { removePlayer(player); }

    public void addPlayer(EntityPlayerMP player) {
        if (players.contains(player)) return;
        players.add(player);
        WorldServer world = func_72688_a();
        int x = (int) Math.floor(player.field_70165_t) >> 4, y = (int) Math.floor(player.field_70163_u) >> 4, z = (int) Math.floor(player.field_70161_v) >> 4;
        NetworkChannel.INSTANCE.sendToPlayer(new Packets.WorldHeight(world), player);
        NetworkChannel.INSTANCE.sendToPlayer(new Packets.Column(world, x, z), player);
        for (int cy = y - 1; cy <= y; cy++) {
            NetworkChannel.INSTANCE.sendToPlayer(new Packets.Cube(world, x, cy, z), player);
            new WorldSyncStateMachine(player).sendCubeData(world, x, cy, z);
        }
    }

    public void removePlayer(EntityPlayerMP player) {
        if (!players.contains(player)) return;
        players.remove(player);
    }
}
