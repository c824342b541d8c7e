// Stand-in for Minecraft 1.7.10's NetHandlerPlayClient: the client's side of its connection.
package net.minecraft.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.INetHandler;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.S35PacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

public class NetHandlerPlayClient implements INetHandler {
    private final NetworkManager netManager = new NetworkManager();

    /** getNetworkManager */
    public NetworkManager func_147298_b() { return netManager; }

    /** handleUpdateTileEntity: the client's tile entity there reads the packet. */
    public void func_147273_a(S35PacketUpdateTileEntity packet) {
        World world = Minecraft.func_71410_x().field_71441_e;
        TileEntity tile = world == null ? null : world.func_147438_o(packet.func_148856_c(), packet.func_148855_d(), packet.func_148854_e());
        if (tile != null) tile.onDataPacket(netManager, packet);
    }
}
