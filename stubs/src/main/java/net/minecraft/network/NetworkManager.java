// Stand-in for Minecraft's NetworkManager: the integrated connection, open while its player is logged in.
package net.minecraft.network;

public class NetworkManager {
    private volatile boolean open = true;

    /** isChannelOpen */
    public boolean func_150724_d() { return open; }
    /** The player left: the connection closes. */
    public void close() { open = false; }
}
