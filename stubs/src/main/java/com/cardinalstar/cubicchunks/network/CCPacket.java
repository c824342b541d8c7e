// Stand-in for Cubic Chunks' CCPacket (another mod): a packet of its own channel, known by its id in CCPacketEntry.
package com.cardinalstar.cubicchunks.network;

public interface CCPacket {
    int getPacketID();
}
