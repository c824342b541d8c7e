// Stand-in for Minecraft 1.7.10's NetHandlerPlayClient: the client's side of its connection.
package net.minecraft.client.network;

import net.minecraft.network.INetHandler;

public class NetHandlerPlayClient implements INetHandler {
}
