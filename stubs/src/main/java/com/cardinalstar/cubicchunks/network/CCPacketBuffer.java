// Stand-in for Cubic Chunks' CCPacketBuffer (another mod): bytes with VarInts and length-prefixed arrays.
package com.cardinalstar.cubicchunks.network;

import io.netty.buffer.ByteBuf;

public class CCPacketBuffer {
    public final ByteBuf buf;

    public CCPacketBuffer(ByteBuf buf) { this.buf = buf; }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) { buf.writeByte(value & 0x7F | 0x80); value >>>= 7; }
        buf.writeByte(value);
    }
    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = buf.readUnsignedByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }
    public void writeByteArray(byte[] bytes) { writeVarInt(bytes.length); buf.writeBytes(bytes); }
    public byte[] readByteArray() { byte[] bytes = new byte[readVarInt()]; buf.readBytes(bytes); return bytes; }
}
