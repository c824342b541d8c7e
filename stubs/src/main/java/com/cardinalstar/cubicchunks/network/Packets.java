// Stand-in for Cubic Chunks' packets (another mod) that this stand-in's cubic worlds send: the height bounds, a column (biomes and
// the opaque intervals of each block column) and a cube (block ids and metadata), handled by the client's cube provider.
package com.cardinalstar.cubicchunks.network;

import com.cardinalstar.cubicchunks.client.CubeProviderClient;
import com.cardinalstar.cubicchunks.mixin.api.ICubicWorldInternal;
import com.cardinalstar.cubicchunks.world.CubePos;
import com.cardinalstar.cubicchunks.world.api.IMinMaxHeight;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

public final class Packets {
    private Packets() {}

    /**
     * Writing, reading or handling any of the unload, block-change, height-map and sky-light
     * packets throws UnsupportedOperationException here, whereas Cubic Chunks sends and handles
     * them.
     */
    static final CCPacketEncoder<CCPacket> NOT_SENT = new CCPacketEncoder<CCPacket>() {
        @Override public void writePacket(CCPacketBuffer buf, CCPacket packet) { throw new UnsupportedOperationException("Not sent by this stand-in"); }
        @Override public CCPacket readPacket(CCPacketBuffer buf) { throw new UnsupportedOperationException("Not sent by this stand-in"); }
        @Override public void process(World world, CCPacket packet) { throw new UnsupportedOperationException("Not sent by this stand-in"); }
    };

    public static final class WorldHeight implements CCPacket {
        final int min, max;
        WorldHeight(int min, int max) { this.min = min; this.max = max; }
        public WorldHeight(World world) { this(((IMinMaxHeight) world).getMinHeight(), ((IMinMaxHeight) world).getMaxHeight()); }
        @Override public int getPacketID() { return 7; }

        static final class Encoder extends CCPacketEncoder<WorldHeight> {
            @Override public void writePacket(CCPacketBuffer buf, WorldHeight p) { buf.buf.writeInt(p.min).writeInt(p.max); }
            @Override public WorldHeight readPacket(CCPacketBuffer buf) { return new WorldHeight(buf.buf.readInt(), buf.buf.readInt()); }
            @Override public void process(World world, WorldHeight p) { ((ICubicWorldInternal) world).setHeightBounds(p.min, p.max); }
        }
    }

    public static final class Column implements CCPacket {
        final int x, z;
        final byte[] body;
        Column(int x, int z, byte[] body) { this.x = x; this.z = z; this.body = body; }

        /** The column's biomes, then for each block column the interval from the world's bottom to its highest block, if any. */
        public Column(World world, int x, int z) {
            this.x = x; this.z = z;
            Chunk chunk = world.func_72964_e(x, z);
            int min = ((IMinMaxHeight) world).getMinHeight();
            CCPacketBuffer out = new CCPacketBuffer(Unpooled.buffer());
            out.buf.writeBytes(chunk.func_76605_m());
            for (int i = 0; i < 256; i++) {
                int top = chunk.func_76611_b(i & 15, i >> 4) - 1;
                if (top < min) { out.writeVarInt(0); continue; }
                out.writeVarInt(1);
                out.writeVarInt(min);
                out.writeVarInt(top);
            }
            body = bytes(out.buf);
        }
        @Override public int getPacketID() { return 1; }

        static final class Encoder extends CCPacketEncoder<Column> {
            @Override public void writePacket(CCPacketBuffer buf, Column p) { buf.buf.writeInt(p.x).writeInt(p.z); buf.writeByteArray(p.body); }
            @Override public Column readPacket(CCPacketBuffer buf) { return new Column(buf.buf.readInt(), buf.buf.readInt(), buf.readByteArray()); }
            @Override public void process(World world, Column p) { ((CubeProviderClient) world.func_72863_F()).loadColumn(p.x, p.z, p.body); }
        }
    }

    public static final class Cube implements CCPacket {
        final CubePos pos;
        final byte[] body;
        Cube(CubePos pos, byte[] body) { this.pos = pos; this.body = body; }

        /** The cube's block ids (low byte) and metadata, from the world's section at that height (empty outside it). */
        public Cube(World world, int x, int y, int z) {
            pos = new CubePos(x, y, z);
            ExtendedBlockStorage[] sections = world.func_72964_e(x, z).func_76587_i();
            // Cubes are taken from the vanilla chunk's section array, so any cube below 0 or above
            // the array's length is sent empty, unlike Cubic Chunks, which stores cubes at those
            // heights.
            ExtendedBlockStorage s = y >= 0 && y < sections.length ? sections[y] : null;
            body = new byte[6144];
            if (s != null) {
                System.arraycopy(s.func_76658_g(), 0, body, 0, 4096);
                System.arraycopy(s.func_76669_j().field_76585_a, 0, body, 4096, 2048);
            }
        }
        public CubePos cubePos() { return pos; }
        @Override public int getPacketID() { return 0; }

        static final class Encoder extends CCPacketEncoder<Cube> {
            @Override public void writePacket(CCPacketBuffer buf, Cube p) { buf.buf.writeInt(p.pos.getX()).writeInt(p.pos.getY()).writeInt(p.pos.getZ()); buf.writeByteArray(p.body); }
            @Override public Cube readPacket(CCPacketBuffer buf) { return new Cube(new CubePos(buf.buf.readInt(), buf.buf.readInt(), buf.buf.readInt()), buf.readByteArray()); }
            @Override public void process(World world, Cube p) {
                ExtendedBlockStorage s = new ExtendedBlockStorage(p.pos.getY() << 4, true);
                System.arraycopy(p.body, 0, s.func_76658_g(), 0, 4096);
                System.arraycopy(p.body, 4096, s.func_76669_j().field_76585_a, 0, 2048);
                ((CubeProviderClient) world.func_72863_F()).loadCube(p.pos, s);
            }
        }
    }

    static byte[] bytes(ByteBuf buf) { byte[] b = new byte[buf.readableBytes()]; buf.readBytes(b); return b; }
}
