// Stand-in for Minecraft 1.7.10's ServerConfigurationManager: the same player list as 1.16's PlayerList, with the 1.7.10 members.
package net.minecraft.server.management;

import java.util.List;

import host.Console;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;

public class ServerConfigurationManager extends PlayerList {
    /** playerEntityList: the logged-in players. */
    public final List<ServerPlayerEntity> field_72404_b = func_181057_v();

    public ServerConfigurationManager(MinecraftServer server) { super(server); }

    /** getPlayerByUsername */
    @Override public EntityPlayerMP func_152612_a(String name) { return (EntityPlayerMP) super.func_152612_a(name); }

    /** sendChatMsg: to every player and the console. */
    public void func_148539_a(IChatComponent message) {
        Console.info("[Server] " + message.func_150260_c());
        for (ServerPlayerEntity p : new java.util.ArrayList<>(field_72404_b)) ((EntityPlayerMP) p).func_145747_a(message);
    }
}
