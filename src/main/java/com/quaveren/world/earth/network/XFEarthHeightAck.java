/*
 * Carries the client's acknowledgement of a height session ID to the server. On the wire it is the
 * shared protocol int followed by the session long. The handler only queues the pair with
 * XFEarthHeightSync, whose server tick decides later whether the session is accepted.
 */
package com.quaveren.world.earth.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.NetHandlerPlayServer;

/** Client acknowledgment of a pending Earth height session. */
public final class XFEarthHeightAck implements IMessage {
    public long session;
    public XFEarthHeightAck() {}
    public XFEarthHeightAck(long session) { this.session = session; }

    @Override public void fromBytes(ByteBuf buf) {
        if(buf.readInt() != XFEarthHeightPacket.PROTOCOL) throw new IllegalArgumentException("Unsupported Earth height acknowledgement");
        // Only a non-zero session followed by no trailing bytes returns normally. Every other case
        // falls through to the throw.
        session = buf.readLong(); if(session != 0L && !buf.isReadable()) return;
        throw new IllegalArgumentException("Invalid Earth height acknowledgement");
    }
    @Override public void toBytes(ByteBuf buf) { buf.writeInt(XFEarthHeightPacket.PROTOCOL).writeLong(session); }

    public static final class Handler implements IMessageHandler<XFEarthHeightAck, IMessage> {
        @Override public IMessage onMessage(XFEarthHeightAck packet, MessageContext context) {
            XFEarthHeightSync.enqueueAck((NetHandlerPlayServer) context.netHandler, packet.session);
            return null;
        }
    }
}
