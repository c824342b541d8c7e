// Stand-in for FML 1.7.10's NetworkDispatcher: the mark FML puts on a connection's channel once the mod handshake is done.
package cpw.mods.fml.common.network.handshake;

import io.netty.util.AttributeKey;
import net.minecraft.network.NetworkManager;

public class NetworkDispatcher {
    public static final AttributeKey<NetworkDispatcher> FML_DISPATCHER = AttributeKey.valueOf("fml:dispatcher");
    public final NetworkManager manager;

    public NetworkDispatcher(NetworkManager manager) { this.manager = manager; }
}
