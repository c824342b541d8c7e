// Stand-in for Cubic Chunks' CCPacketEncoder (another mod): writes, reads and handles one kind of its packets.
package com.cardinalstar.cubicchunks.network;

import net.minecraft.network.INetHandler;
import net.minecraft.world.World;

public abstract class CCPacketEncoder<T extends CCPacket> {
    public abstract void writePacket(CCPacketBuffer buf, T packet);
    public abstract T readPacket(CCPacketBuffer buf);
    public abstract void process(World world, T packet);
    public void setINetHandler(INetHandler handler, T packet) {}
}
