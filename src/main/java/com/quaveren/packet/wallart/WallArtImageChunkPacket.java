/*
 * Carries one chunk of a wall-art image from the server to a client. The sending side fills the
 * fields through the full constructor and `toBytes` writes them as a fixed header followed by the
 * payload. The receiving side rebuilds them in `fromBytes`, which sets `valid` only when every
 * bound check passes and the payload uses up the buffer exactly. The client `Handler` passes valid
 * chunks to the proxy's `acceptWallArtChunk` through `ClientRenderSession.enqueue`, keyed by the
 * connection's net handler and the dimension, and drops invalid ones without replying.
 */
package com.quaveren.packet.wallart;

import com.quaveren.client.render.ClientRenderSession;
import com.quaveren.main.MainRegistry;
import com.quaveren.wallart.WallArtConstants;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import io.netty.buffer.ByteBuf;

public final class WallArtImageChunkPacket implements IMessage {
    String hash = "";
    int index;
    int total;
    int fullLength;
    int dimension;
    long token;
    byte[] bytes;
    /**
     * True for packets built with the full constructor; on receipt only `fromBytes` sets it, and
     * the handler ignores the packet while it is false.
     */
    boolean valid;

    public WallArtImageChunkPacket() {}

    public WallArtImageChunkPacket(String hash, long token, int dimension, int index, int total, int fullLength, byte[] bytes) {
        this.hash = hash;
        this.token = token;
        this.dimension = dimension;
        this.index = index;
        this.total = total;
        this.fullLength = fullLength;
        this.bytes = bytes;
        this.valid = true;
    }

    @Override
    public void fromBytes(ByteBuf b) {
        // Cleared first so that each early exit below leaves the packet rejected.
        this.valid = false;
        // 92 is the header size: 64 hash bytes, an 8-byte token and five 4-byte ints (64 + 8 +
        // 20). The payload is checked separately once its length is known.
        if (b.readableBytes() < 92) {
            return;
        }
        // The hash is read as exactly 64 bytes with no length prefix. `toBytes` writes it the same
        // way, so a sender's hash must encode to 64 ASCII bytes for the later fields to line up.
        byte[] h = new byte[64];
        b.readBytes(h);
        this.hash = new String(h, java.nio.charset.Charset.forName("US-ASCII"));
        this.token = b.readLong();
        this.dimension = b.readInt();
        this.index = b.readInt();
        this.total = b.readInt();
        this.fullLength = b.readInt();
        final int n = b.readInt();
        // Caps how many chunks one image may be split into; `total` must fall in 1..86 and `index`
        // in 0..total-1.
        final int maxChunks = 86;
        // The payload length `n` is checked against the per-chunk limit and against the bytes
        // actually left before the array is allocated, so a bogus length cannot cause an oversized
        // allocation or a read past the end.
        if (WallArtConstants.validHash(this.hash)
                && total >= 1 && total <= maxChunks
                && index >= 0 && index < total
                && fullLength >= 1 && fullLength <= WallArtConstants.MAX_IMAGE_BYTES
                && n >= 1 && n <= WallArtConstants.CHUNK_BYTES
                && n <= b.readableBytes()) {
            this.bytes = new byte[n];
            b.readBytes(this.bytes);
            // Any trailing bytes after the payload reject the chunk, even though `bytes` has
            // already been filled.
            this.valid = b.readableBytes() == 0;
        }
    }

    @Override
    public void toBytes(ByteBuf b) {
        b.writeBytes(hash.getBytes(java.nio.charset.Charset.forName("US-ASCII")));
        b.writeLong(token);
        b.writeInt(dimension);
        b.writeInt(index);
        b.writeInt(total);
        b.writeInt(fullLength);
        b.writeInt(bytes.length);
        b.writeBytes(bytes);
    }

    public static final class Handler implements IMessageHandler<WallArtImageChunkPacket, IMessage> {
        @SideOnly(Side.CLIENT)
        @Override
        public IMessage onMessage(WallArtImageChunkPacket m, MessageContext c) {
            if (m.valid) {
                // The lambda captures the message itself, so its fields are read when the queued
                // task runs rather than now.
                ClientRenderSession.enqueue(c.netHandler, m.dimension,
                        () -> MainRegistry.proxy.acceptWallArtChunk(m.hash, m.token, m.dimension, m.index, m.total, m.fullLength, m.bytes));
            }
            // Null means no reply message is sent.
            return null;
        }
    }
}
