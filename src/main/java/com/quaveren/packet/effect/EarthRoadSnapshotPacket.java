/*
 * Carries one frame of Earth map features to the proxy using a strict, versioned binary layout. A
 * snapshot can be split into up to eight parts sharing a token. Each frame holds its part index, a
 * level of detail, a layer mask, four identifying strings, a notice, an attribution and a bounded
 * list of features. Each feature has five labels, a layer, type, state and colour, plus 1 to 64
 * contours of coordinate pairs. toBytes writes protocol byte 3 followed by the fields. fromBytes
 * reverses this, enforcing size, range and count limits, and rejects leftover bytes. The handler
 * passes the whole packet to MainRegistry.proxy.receiveEarthLayers.
 */
package com.quaveren.packet.effect;

import com.quaveren.main.MainRegistry;
import com.quaveren.world.earth.map.XFEarthMapLayers;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EarthRoadSnapshotPacket implements IMessage {

    public static final String SELECTION_INVALIDATED = "selection-invalidated";

    public int token, dimension, part, parts, lod, mask;
    /**
     * Only attribution has an initializer; the other strings start null. The constructor never
     * sets attribution, so a built packet sends this default unless the public field is
     * reassigned.
     */
    public String world, profile, dataset, view, notice, attribution
        = "© OpenStreetMap contributors / ODbL";
    public List<XFEarthMapLayers.Feature> features;

    public EarthRoadSnapshotPacket() {}

    public EarthRoadSnapshotPacket(
        int token, int dimension, int part, int parts, int lod, int mask, String world, String profile, String dataset,
        String view, String notice, List<XFEarthMapLayers.Feature> features) {
        this.token = token;
        this.dimension = dimension;
        this.part = part;
        this.parts = parts;
        this.lod = lod;
        this.mask = mask;
        this.world = world;
        this.profile = profile;
        this.dataset = dataset;
        this.view = view;
        // The limit of 384 passed to clean is the same maximum fromBytes accepts for notice.
        this.notice = XFEarthMapLayers.clean(notice, 384);
        // The caller's list is copied into an unmodifiable list, so later changes to it don't
        // reach the packet. A null list throws here.
        this.features = Collections.unmodifiableList(new ArrayList<>(features));
    }

    /**
     * Reads one UTF-8 string and rejects it if it is longer than max characters; for example, a
     * 65-character world name fails the limit of 64.
     */
    private static String text(ByteBuf b, int max) {
        String s = ByteBufUtils.readUTF8String(b);
        if (s.length() > max) throw new IllegalArgumentException("Oversize map text");
        return s;
    }

    @Override
    public void fromBytes(ByteBuf b) {
        // More than 32,700 readable bytes, or a first byte other than 3, fails before any field is
        // read. The protocol byte is consumed by this check.
        if (b.readableBytes() > 32_700 || b.readUnsignedByte() != 3)
            throw new IllegalArgumentException("Invalid map protocol");
        token = b.readInt();
        dimension = b.readInt();
        part = b.readUnsignedByte();
        parts = b.readUnsignedByte();
        lod = b.readInt();
        mask = b.readUnsignedByte();
        // part is a zero-based index below parts, so parts=3 allows parts 0, 1 and 2. lod must lie
        // in 1..65,536, and mask must fit in seven bits (0..127).
        if (parts < 1 || parts > 8 || part >= parts || lod < 1 || lod > 65_536 || mask > 127)
            throw new IllegalArgumentException("Invalid map frame");
        world = text(b, 64);
        profile = text(b, 64);
        dataset = text(b, 64);
        view = text(b, 64);
        notice = text(b, 384);
        attribution = text(b, 1024);
        int count = b.readUnsignedByte(), vertices = 0;
        // count arrives as one unsigned byte (0..255) and must also not exceed PACKET_FEATURES.
        if (count > XFEarthMapLayers.PACKET_FEATURES) throw new IllegalArgumentException("Map feature limit");
        features = new ArrayList<XFEarthMapLayers.Feature>();
        for (int i = 0; i < count; i++) {
            String key = text(b, 64), name = text(b, 64), category = text(b, 48), source = text(b, 64),
                detail = text(b, 96);
            // The wire order is layer, type, state, colour, matching toBytes. The Feature
            // constructor below takes colour before state, so arguments are placed by name.
            int layer = b.readUnsignedByte(), type = b.readUnsignedByte(), state = b.readUnsignedByte(),
                color = b.readInt(), contours = b.readUnsignedByte();
            // CLAIMS-layer features are refused in this packet; the exception message says
            // ownership travels in the complete claim snapshot.
            if (layer == XFEarthMapLayers.CLAIMS)
                throw new IllegalArgumentException("Ownership belongs to the complete claim snapshot");
            // The contour count is written as one byte and must lie in 1..64.
            if (contours < 1 || contours > 64) throw new IllegalArgumentException("Map contour limit");
            double[][] paths = new double[contours][];
            for (int j = 0; j < contours; j++) {
                // n counts vertices, and each vertex is two doubles, so n=10 reads 20 doubles, or
                // 160 bytes.
                int n = b.readUnsignedShort();
                vertices += n;
                // vertices accumulates across every contour of every feature, so the limit caps
                // the whole frame. It is checked before the array is allocated.
                if (vertices > XFEarthMapLayers.PACKET_VERTICES) throw new IllegalArgumentException("Map vertex limit");
                paths[j] = new double[n * 2];
                for (int k = 0; k < paths[j].length; k++) paths[j][k] = b.readDouble();
            }
            features.add(
                new XFEarthMapLayers.Feature(key, name, category, source, detail, layer, type, color, state, paths));
        }
        // Leftover bytes mean the frame doesn't match this layout, so it is rejected rather than
        // partly used.
        if (b.isReadable()) throw new IllegalArgumentException("Unexpected map payload");
    }

    @Override
    public void toBytes(ByteBuf b) {
        b.writeByte(3);
        b.writeInt(token);
        b.writeInt(dimension);
        b.writeByte(part);
        b.writeByte(parts);
        b.writeInt(lod);
        b.writeByte(mask);
        for (String s : new String[] { world, profile, dataset, view, notice, attribution })
            ByteBufUtils.writeUTF8String(b, s);
        b.writeByte(features.size());
        for (XFEarthMapLayers.Feature f : features) {
            for (String s : new String[] { f.key, f.name, f.category, f.source, f.detail })
                ByteBufUtils.writeUTF8String(b, s);
            b.writeByte(f.layer);
            b.writeByte(f.type);
            b.writeByte(f.state);
            b.writeInt(f.color);
            b.writeByte(f.paths.length);
            for (double[] p : f.paths) {
                // Writes the vertex count, half the array length, matching the n*2 doubles
                // fromBytes reads back.
                b.writeShort(p.length / 2);
                for (double v : p) b.writeDouble(v);
            }
        }
    }

    public static final class Handler implements IMessageHandler<EarthRoadSnapshotPacket, IMessage> {

        @Override
        public IMessage onMessage(EarthRoadSnapshotPacket p, MessageContext ctx) {
            // The whole decoded packet is passed on, with no thread handoff inside the handler.
            MainRegistry.proxy.receiveEarthLayers(p);
            return null;
        }
    }
}
