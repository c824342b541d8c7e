// Stand-in for FML 1.7.10's MessageContext: the connection a message arrived on.
package cpw.mods.fml.common.network.simpleimpl;

import net.minecraft.network.INetHandler;
import net.minecraft.network.NetHandlerPlayServer;

public class MessageContext {
    public final INetHandler netHandler;

    public MessageContext(INetHandler netHandler) { this.netHandler = netHandler; }

    public NetHandlerPlayServer getServerHandler() { return (NetHandlerPlayServer) netHandler; }
}
