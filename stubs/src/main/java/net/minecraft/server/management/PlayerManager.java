// Stand-in for Minecraft 1.7.10's PlayerManager: which players a server world sends its chunks to (here all its players get them
// from the host itself, so adding and removing only keeps the list).
package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.WorldServer;

public class PlayerManager {
    private final WorldServer world;
    protected final List<EntityPlayerMP> players = new ArrayList<>();

    public PlayerManager(WorldServer world) { this.world = world; }

    /** getWorldServer */
    public WorldServer func_72688_a() { return world; }
    /** addPlayer */
    public void func_72683_a(EntityPlayerMP player) { if (!players.contains(player)) players.add(player); }
    /** removePlayer */
    public void func_72695_c(EntityPlayerMP player) { players.remove(player); }
}
