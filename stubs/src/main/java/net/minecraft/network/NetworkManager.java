// Stand-in for Minecraft's NetworkManager: the integrated connection, open while its player is logged in.
package net.minecraft.network;

public class NetworkManager {
    private volatile boolean open = true;
    private final io.netty.channel.embedded.EmbeddedChannel channel = new io.netty.channel.embedded.EmbeddedChannel();
    private INetHandler handler;

    /** The server's side of a player's connection: its handler, and FML's dispatcher on the channel once the handshake is done. */
    public NetworkManager() {}
    public NetworkManager(INetHandler handler) { this.handler = handler; channel.attr(cpw.mods.fml.common.network.handshake.NetworkDispatcher.FML_DISPATCHER).set(new cpw.mods.fml.common.network.handshake.NetworkDispatcher(this)); }

    /** getNetHandler */
    public INetHandler func_150729_e() { return handler; }
    /** The connection's channel, closed when the player leaves. */
    public io.netty.channel.Channel channel() { return channel; }

    /** isChannelOpen */
    public boolean func_150724_d() { return open; }
    /** closeChannel: the connection closes with the reason, which its player's client shows. */
    public void func_150718_a(net.minecraft.util.IChatComponent reason) {
        close();
        host.Console.info("Connection closed: " + reason.func_150260_c());
    }

    /** The player left: the connection closes. */
    public void close() { open = false; channel.close(); }
}
