/*
 * Delivers the result of an Earth map request to the proxy: a request number, a dimension, profile
 * text, an identity and an error string. The fields go out in a fixed order, two ints and then
 * three UTF-8 strings, and fromBytes reads them back in the same order. Only after reading all
 * five does it check the string lengths. The handler forwards the five values unchanged to
 * MainRegistry.proxy.receiveEarthMap.
 */
package com.quaveren.packet.effect;

import com.quaveren.main.MainRegistry;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public final class EarthMapSnapshotPacket implements IMessage {
    private int request;
    private int dimension;
    private String profile;
    private String identity;
    private String error;

    public EarthMapSnapshotPacket() {}

    public EarthMapSnapshotPacket(int request, int dimension, String profile, String identity, String error) {
        this.request = request;
        this.dimension = dimension;
        this.profile = profile;
        this.identity = identity;
        this.error = error;
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
        request = buffer.readInt();
        dimension = buffer.readInt();
        profile = ByteBufUtils.readUTF8String(buffer);
        identity = ByteBufUtils.readUTF8String(buffer);
        error = ByteBufUtils.readUTF8String(buffer);
        // Lengths are checked only after all three strings are decoded. A 16,384-character profile
        // passes, while 16,385 characters, or an identity of 65, throws.
        if (profile.length() > 16_384 || identity.length() > 64 || error.length() > 128) {
            throw new IllegalArgumentException("Oversize Earth map description");
        }
    }

    @Override
    public void toBytes(ByteBuf buffer) {
        buffer.writeInt(request);
        buffer.writeInt(dimension);
        // This order (request, dimension, profile, identity, error) must match fromBytes exactly.
        ByteBufUtils.writeUTF8String(buffer, profile);
        ByteBufUtils.writeUTF8String(buffer, identity);
        ByteBufUtils.writeUTF8String(buffer, error);
    }

    public static final class Handler implements IMessageHandler<EarthMapSnapshotPacket, IMessage> {
        @Override
        public IMessage onMessage(EarthMapSnapshotPacket message, MessageContext context) {
            // Runs directly inside onMessage with no thread handoff, so any threading is left to
            // the proxy.
            MainRegistry.proxy.receiveEarthMap(
                message.request,
                message.dimension,
                message.profile,
                message.identity,
                message.error);
            return null;
        }
    }
}
