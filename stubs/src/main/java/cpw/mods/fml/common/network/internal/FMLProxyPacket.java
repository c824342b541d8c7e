// Stand-in for FML 1.7.10's FMLProxyPacket: a mod channel's payload; as a vanilla packet it is a custom payload (S3F) of its channel.
package cpw.mods.fml.common.network.internal;

import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

public class FMLProxyPacket extends Packet {
    public FMLProxyPacket() {}
    /** toS3FPacket: this stand-in is already sent as itself. */
    public Packet toS3FPacket() { return this; }
    @Override public void func_148837_a(PacketBuffer data) {}
    @Override public void func_148840_b(PacketBuffer data) {}
    @Override public void func_148833_a(INetHandler handler) {}
}
