// Stand-in for Minecraft 1.7.10's NetHandlerPlayServer: the server's side of a player's connection, where typed lines arrive.
package net.minecraft.network;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.client.C01PacketChatMessage;
import net.minecraft.network.play.client.C10PacketCreativeInventoryAction;
import net.minecraft.network.play.client.C13PacketPlayerAbilities;

public class NetHandlerPlayServer implements INetHandler {
    /** playerEntity */
    public EntityPlayerMP field_147369_b;
    /** netManager */
    public final NetworkManager field_147371_a = new NetworkManager(this);

    public NetHandlerPlayServer(EntityPlayerMP player) { field_147369_b = player; }

    /** sendPacket: the player's client reads it from bytes and handles it. */
    public void func_147359_a(Packet packet) {
        Packet received = packet.sent();
        Minecraft.func_71410_x().deliver(field_147369_b, () -> received.func_148833_a(Minecraft.func_71410_x().func_147114_u()));
    }

    /** sendPacket, under the name the mixins target. */
    public void sendPacket(Packet packet) { func_147359_a(packet); }

    /** kickPlayerFromServer: the player is told why and leaves. */
    public void func_147360_c(String reason) {
        host.Console.player(field_147369_b.func_146103_bH().getName(), "(disconnected) " + reason);
        field_147369_b.func_184102_h().func_184103_al().logout(field_147369_b);
        Minecraft.func_71410_x().disconnect(field_147369_b);
    }

    /** A chat line or command: the player counts as active, then the server handles the line. */
    public void processChatMessage(C01PacketChatMessage packet) {
        field_147369_b.func_143004_u();
        field_147369_b.func_184102_h().handleLine(field_147369_b, packet.func_149439_c());
    }

    /** A creative inventory change: the player counts as active. */
    public void processCreativeInventoryAction(C10PacketCreativeInventoryAction packet) { field_147369_b.func_143004_u(); }

    /** A change of abilities (flying): the player counts as active. */
    public void processPlayerAbilities(C13PacketPlayerAbilities packet) { field_147369_b.func_143004_u(); }
}
