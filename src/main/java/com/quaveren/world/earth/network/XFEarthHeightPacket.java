/*
 * Frames Earth height data as a protocol int, a kind byte, a dimension int, a session long, a
 * payload length int and then the payload bytes. toBytes refuses null, empty or oversize payloads.
 * fromBytes fills the payload only after every header check passes. Received envelopes go to the
 * proxy's receiveEarthHeight together with the connection's handler.
 */
package com.quaveren.world.earth.network;

import com.quaveren.main.MainRegistry;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/** Versioned envelope for Earth height setup, cube data and tile descriptions. */
public final class XFEarthHeightPacket implements IMessage {
    public static final int PROTOCOL = 1, HELLO = 0, CUBIC = 1, DESCRIPTION = 2, MAX_PAYLOAD = 1_048_576;
    public int kind, dimension; public long session; public byte[] payload;
    public XFEarthHeightPacket() {}
    public XFEarthHeightPacket(int kind, int dimension, long session, byte[] payload) {
        this.kind = kind; this.dimension = dimension; this.session = session; this.payload = payload;
    }

    @Override public void fromBytes(ByteBuf buf) {
        if(buf.readInt() != PROTOCOL) throw new IllegalArgumentException("Unsupported Earth height protocol");
        kind = buf.readUnsignedByte(); dimension = buf.readInt(); session = buf.readLong(); int size = buf.readInt();
        // The declared size must equal exactly the bytes left, so truncated or padded frames fail.
        // Kind is read unsigned, so only 0 to 2 pass. Only dimension 0 and a positive session are
        // allowed.
        if(kind > DESCRIPTION || dimension != 0 || session <= 0L || size < 1 || size > MAX_PAYLOAD || size != buf.readableBytes())
            throw new IllegalArgumentException("Invalid Earth height envelope");
        payload = new byte[size]; buf.readBytes(payload);
    }
    @Override public void toBytes(ByteBuf buf) {
        if(payload == null || payload.length < 1 || payload.length > MAX_PAYLOAD) throw new IllegalArgumentException("Oversize Earth height payload");
        buf.writeInt(PROTOCOL).writeByte(kind).writeInt(dimension).writeLong(session).writeInt(payload.length).writeBytes(payload);
    }

    public static final class Handler implements IMessageHandler<XFEarthHeightPacket, IMessage> {
        @Override public IMessage onMessage(XFEarthHeightPacket packet, MessageContext context) {
            MainRegistry.proxy.receiveEarthHeight(packet, context.netHandler); return null;
        }
    }
}
