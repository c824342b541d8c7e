/*
 * Carries a client's request for road data over a rectangular area of a dimension, tagged with a
 * token and given a detail level and a layer mask. The wire form starts with version byte 3.
 * fromBytes rejects any other version, size, detail or mask, and the handler passes the fields
 * unchanged to XFEarthRoadMap.request through TDMServerTaskQueue.
 */
package com.quaveren.packet.client;

import com.quaveren.tdm.TDMServerTaskQueue;
import com.quaveren.world.earth.roads.XFEarthRoadMap;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public final class EarthRoadRequestPacket implements IMessage {
    private int token;
    private int dimension;
    /**
     * Corner coordinates of the requested area; their order and span are not checked in this
     * class.
     */
    private int x0, z0, x1, z1;
    private int lod;
    private int mask;

    public EarthRoadRequestPacket() {
    }

    public EarthRoadRequestPacket(int token, int dimension, int x0, int z0, int x1, int z1, int lod, int mask) {
        this.token = token;
        this.dimension = dimension;
        this.x0 = x0;
        this.z0 = z0;
        this.x1 = x1;
        this.z1 = z1;
        this.lod = lod;
        this.mask = mask;
    }

    public void fromBytes(ByteBuf b) {
        // The body must be exactly 30 bytes: the version byte, seven 4-byte ints (28 bytes) and
        // the one-byte mask. A truncated or padded message therefore fails before any field is
        // read.
        if (b.readableBytes() != 29 + 1) {
            throw new IllegalArgumentException("Invalid map viewport");
        }
        if (b.readUnsignedByte() != 3) {
            throw new IllegalArgumentException("Invalid map viewport");
        }
        this.token = b.readInt();
        this.dimension = b.readInt();
        this.x0 = b.readInt();
        this.z0 = b.readInt();
        this.x1 = b.readInt();
        this.z1 = b.readInt();
        this.lod = b.readInt();
        this.mask = b.readUnsignedByte();
        // lod must lie between 1 and 65536, and mask may use only its low seven bits, so values of
        // 0x80 and above are rejected.
        if (this.lod < 1 || this.lod > 65536 || this.mask > 0x7F) {
            throw new IllegalArgumentException("Invalid map detail");
        }
    }

    public void toBytes(ByteBuf b) {
        b.writeByte(3);
        b.writeInt(this.token);
        b.writeInt(this.dimension);
        b.writeInt(this.x0);
        b.writeInt(this.z0);
        b.writeInt(this.x1);
        b.writeInt(this.z1);
        b.writeInt(this.lod);
        // writeByte keeps only the low 8 bits of mask, which fromBytes then reads back unsigned.
        b.writeByte(this.mask);
    }

    public static final class Handler implements IMessageHandler<EarthRoadRequestPacket, IMessage> {
        @Override
        public IMessage onMessage(final EarthRoadRequestPacket p, MessageContext context) {
            final EntityPlayerMP player = context.getServerHandler().field_147369_b;
            TDMServerTaskQueue.schedule(new Runnable() {
                @Override
                public void run() {
                    XFEarthRoadMap.request(
                            player,
                            p.token,
                            p.dimension,
                            p.x0,
                            p.z0,
                            p.x1,
                            p.z1,
                            p.lod,
                            p.mask);
                }
            });
            return null;
        }
    }
}
