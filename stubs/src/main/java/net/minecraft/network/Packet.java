// Stand-in for Minecraft 1.7.10's Packet: what goes over a connection, as bytes.
package net.minecraft.network;

import java.io.IOException;

import io.netty.buffer.Unpooled;

public abstract class Packet {
    /** readPacketData */
    public abstract void func_148837_a(PacketBuffer data) throws IOException;
    /** writePacketData */
    public abstract void func_148840_b(PacketBuffer data) throws IOException;
    /** processPacket: the receiving side's handler takes it. */
    public abstract void func_148833_a(INetHandler handler);

    /** generatePacket: a new packet of the id's class, or null for an unknown id. */
    public static Packet func_148839_a(com.google.common.collect.BiMap<Integer, Class<? extends Packet>> ids, int id) {
        Class<? extends Packet> type = ids.get(id);
        try { return type == null ? null : type.getDeclaredConstructor().newInstance(); }
        catch (ReflectiveOperationException e) { throw new IllegalStateException("Cannot make packet " + id, e); }
    }

    /** The packet as the other side gets it: written to bytes, read back into a new packet of its class. */
    public Packet sent() {
        try {
            PacketBuffer bytes = new PacketBuffer(Unpooled.buffer());
            func_148840_b(bytes);
            Packet received = getClass().getDeclaredConstructor().newInstance();
            received.func_148837_a(bytes);
            return received;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot send " + getClass().getSimpleName(), e);
        }
    }
}
