/*
 * Bridges Earth map packets to the CubicChunks network encoders, which are reached only through
 * reflection, and checks both sides strictly. The codec is a lazily built singleton: get() first
 * checks that exact mod versions are present, then binds one encoder per packet ID from the native
 * packet enum. encode() puts a one-byte ID in front of the native encoding. apply() reads that ID,
 * validates the whole wire shape against the Earth profile on a duplicate buffer, decodes
 * natively, insists the target column or cube is already loaded, then passes the packet to the
 * native handler and processor. setBounds and requireBounds write and check the world's height
 * limits against the same profile.
 */
package com.quaveren.world.earth.network;

import com.quaveren.world.earth.XFEarthProfile;

import cpw.mods.fml.common.Loader;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.block.Block;
import net.minecraft.network.INetHandler;
import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.World;

/** Native CubicChunks codec with an exact Earth identity and wire-shape admission boundary. */
public final class XFEarthNativeCodec {

    /**
     * Package prefix for every reflective class lookup.
     */
    private static final String ROOT = "com.cardinalstar.cubicchunks.";

    /**
     * Native encoder objects indexed by packet ID; slot i holds the encoder of the i-th enum
     * constant, so IDs 0 to 7 index this array directly.
     */
    private final Object[] encoders;
    private final Constructor<?> buffer;
    private final Method write;
    private final Method read;
    private final Method process;
    private final Method setHandler;
    private static XFEarthNativeCodec instance;

    private XFEarthNativeCodec() throws Exception {
        final Class<?> entry = Class.forName(ROOT + "network.CCPacketEntry");
        final Object[] entries = entry.getEnumConstants();
        final String[] names = {
            "Cube",
            "Column",
            "UnloadColumn",
            "UnloadCube",
            "CubeBlockChange",
            "HeightMapUpdate",
            "CubeSkyLightUpdates",
            "WorldHeight"
        };
        // The enum's declaration order defines the packet IDs, so its length and each constant's
        // name must match this table exactly; a reordered enum would otherwise send IDs to the
        // wrong encoder.
        if (entries.length != names.length)
            throw new IllegalStateException("Unexpected native packet table");
        encoders = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            if (!((Enum<?>) entries[i]).name().equals(names[i]))
                throw new IllegalStateException("Unexpected native packet ID");
            // Each constant exposes its encoder through a public field named encoder.
            encoders[i] = entry.getField("encoder").get(entries[i]);
        }
        final Class<?> buf = Class.forName(ROOT + "network.CCPacketBuffer");
        final Class<?> packet = Class.forName(ROOT + "network.CCPacket");
        final Class<?> encoder = Class.forName(ROOT + "network.CCPacketEncoder");
        // Signatures resolved once here are reused for every packet; a missing class or method
        // makes construction fail with a reflection exception.
        buffer = buf.getConstructor(ByteBuf.class);
        write = encoder.getMethod("writePacket", buf, packet);
        read = encoder.getMethod("readPacket", buf);
        process = encoder.getMethod("process", World.class, packet);
        setHandler = encoder.getMethod("setINetHandler", INetHandler.class, packet);
    }

    public static void requireComponents() {
        // isModLoaded is tested first so the version lookup only runs for a mod that is present;
        // versions must match exactly, and a newer one is refused as well.
        if (!Loader.isModLoaded("cubicchunks")
            || !"v0.1.23-alpha-pre".equals(
                Loader.instance()
                    .getIndexedModList()
                    .get("cubicchunks")
                    .getVersion()))
            throw new IllegalStateException("Earth height requires CubicChunks1710 v0.1.23-alpha-pre on both peers");
        // RegionLib is accepted under two version strings, with and without a leading v, while
        // GTNHLib has only one accepted string.
        if (!Loader.isModLoaded("gtnhlib")
            || !"0.11.51".equals(
                Loader.instance()
                    .getIndexedModList()
                    .get("gtnhlib")
                    .getVersion())
            || !Loader.isModLoaded("RegionLib")
            || (!"v0.1.0-GTNH".equals(
                Loader.instance()
                    .getIndexedModList()
                    .get("RegionLib")
                    .getVersion())
                && !"0.1.0-GTNH".equals(
                    Loader.instance()
                        .getIndexedModList()
                        .get("RegionLib")
                        .getVersion())))
            throw new IllegalStateException("Earth height requires GTNHLib 0.11.51 and RegionLib v0.1.0-GTNH");
        // The presence of either of these mods is a hard failure, even when all required versions
        // matched.
        if (Loader.isModLoaded("chunkapi") || Loader.isModLoaded("endlessids"))
            throw new IllegalStateException("Alternate native block codecs have not been validated for Earth storage");
    }

    /**
     * Synchronized lazy construction; if the component check or reflective binding throws,
     * instance stays null and the next call tries again.
     */
    public static synchronized XFEarthNativeCodec get() throws Exception {
        if (instance == null) {
            requireComponents();
            instance = new XFEarthNativeCodec();
        }
        return instance;
    }

    /**
     * Wire layout is one unsigned ID byte followed by whatever the native encoder writes; the 1 <<
     * 20 limit (1,048,576 bytes) counts the ID byte too. The heap buffer is released in finally
     * whether the write succeeds or throws.
     */
    public byte[] encode(Object packet) throws Exception {
        final int id = ((Number) packet.getClass().getMethod("getPacketID").invoke(packet)).intValue();
        checkID(id);
        final ByteBuf bytes = Unpooled.buffer();
        try {
            bytes.writeByte(id);
            write.invoke(encoders[id], buffer.newInstance(bytes), packet);
            if (bytes.readableBytes() > 1 << 20) throw new IllegalStateException("Oversize native Earth packet");
            final byte[] result = new byte[bytes.readableBytes()];
            bytes.readBytes(result);
            return result;
        } finally {
            bytes.release();
        }
    }

    /**
     * Validation runs on bytes.duplicate(), which has its own reader index, so the native decoder
     * still starts right after the ID byte. No handler or processor call happens unless decoding
     * and the loaded-state checks all pass.
     */
    public void apply(World world, INetHandler handler, byte[] payload, XFEarthProfile profile) throws Exception {
        final ByteBuf bytes = Unpooled.wrappedBuffer(payload);
        try {
            final int id = bytes.readUnsignedByte();
            checkID(id);
            validateWire(bytes.duplicate(), id, profile);
            final Object packet = read.invoke(encoders[id], buffer.newInstance(bytes));
            // Rejects bytes left over after the native decoder, independently of what validateWire
            // consumed.
            if (bytes.isReadable()) throw new IllegalStateException("Trailing native Earth packet data");
            final Object provider = world.func_72863_F();
            // IDs 0, 4 and 6 carry a cube position, read through pos() for ID 6 and cubePos()
            // otherwise; all three need the column at x, z loaded, and 4 and 6 also need the cube
            // itself, while ID 0 needs only its column.
            if (id == 0 || id == 4 || id == 6) {
                final Object pos = packet.getClass()
                    .getMethod(id == 6 ? "pos" : "cubePos")
                    .invoke(packet);
                final int x = coord(pos, "getX"), y = coord(pos, "getY"), z = coord(pos, "getZ");
                final Object column = provider.getClass()
                    .getMethod("getLoadedColumn", int.class, int.class)
                    .invoke(provider, x, z);
                if (column == null) throw new IllegalStateException("Native cube arrived before its column");
                if (id != 0 && provider.getClass()
                    .getMethod("getLoadedCube", int.class, int.class, int.class)
                    .invoke(provider, x, y, z) == null)
                    throw new IllegalStateException("Native update arrived before its cube");
            } else if (id == 5) {
                // Heightmap updates name their column with a ChunkCoordIntPair, whose two fields
                // are passed as column x and z.
                final ChunkCoordIntPair pos = (ChunkCoordIntPair) packet.getClass()
                    .getMethod("chunk")
                    .invoke(packet);
                if (provider.getClass()
                    .getMethod("getLoadedColumn", int.class, int.class)
                    .invoke(provider, pos.field_77276_a, pos.field_77275_b) == null)
                    throw new IllegalStateException("Native heightmap arrived before its column");
            }
            // The handler is attached to the packet before the encoder processes it against the
            // world.
            setHandler.invoke(encoders[id], handler, packet);
            process.invoke(encoders[id], world, packet);
            // After a light update the cube's block range goes to the world; cube coordinates are
            // scaled by 16, so cube (2, -1, 3) gives blocks 32..47, -16..-1 and 48..63.
            if (id == 6) {
                final Object pos = packet.getClass().getMethod("pos").invoke(packet);
                final int x = coord(pos, "getX") * 16, y = coord(pos, "getY") * 16, z = coord(pos, "getZ") * 16;
                world.func_147458_c(x, y, z, x + 15, y + 15, z + 15);
            }
        } finally {
            bytes.release();
        }
    }

    /**
     * The upper bound passed is maximumY + 1, an exclusive limit; a profile from -64 to 319 gives
     * setHeightBounds(-64, 320).
     */
    public static void setBounds(World world, XFEarthProfile profile) throws Exception {
        Class.forName("com.cardinalstar.cubicchunks.mixin.api.ICubicWorldInternal")
            .getMethod("setHeightBounds", int.class, int.class)
            .invoke(world, profile.getMinimumY(), profile.getMaximumY() + 1);
    }

    /**
     * Uses the same exclusive upper bound as setBounds, so a world set up by setBounds passes and
     * any mismatch throws.
     */
    public static void requireBounds(World world, XFEarthProfile profile) throws Exception {
        final Class<?> api = Class.forName("com.cardinalstar.cubicchunks.world.api.IMinMaxHeight");
        if (((Number) api.getMethod("getMinHeight").invoke(world)).intValue() != profile.getMinimumY()
            || ((Number) api.getMethod("getMaxHeight").invoke(world)).intValue() != profile.getMaximumY() + 1)
            throw new IllegalStateException("Native world bounds disagree with Earth storage identity");
    }

    private static int coord(Object pos, String method) throws Exception {
        return ((Number) pos.getClass().getMethod(method).invoke(pos)).intValue();
    }

    /**
     * Eight IDs, matching the packet table checked in the constructor.
     */
    private static void checkID(int id) {
        if (id < 0 || id > 7) throw new IllegalArgumentException("Unsupported native Earth packet ID");
    }

    /**
     * Reads a little-endian base-128 integer of up to five bytes with seven payload bits each,
     * where a set high bit means more follows. In the fifth byte only the low four bits may be set
     * so the value fits 32 bits, and it can still come out negative. Example: 0xAC 0x02 gives 0x2C
     * | (0x02 << 7) = 300.
     */
    private static int varInt(ByteBuf bytes) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            final int b = bytes.readUnsignedByte();
            if (shift == 28 && (b & 0xf0) != 0) throw new IllegalArgumentException("Invalid native VarInt");
            value |= (b & 0x7f) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("Oversize native VarInt");
    }

    /**
     * Reads a VarInt length and returns a slice of that many bytes, moving the source past them;
     * negative, over-limit or longer-than-remaining lengths are refused.
     */
    private static ByteBuf array(ByteBuf bytes, int maximum) {
        final int size = varInt(bytes);
        if (size < 0 || size > maximum || size > bytes.readableBytes())
            throw new IllegalArgumentException("Invalid native byte array size");
        return bytes.readSlice(size);
    }

    /**
     * Checks one list of inclusive [low, high] Y intervals: at most blockHeight / 2 pairs, each
     * inside the profile and ordered upward with at least one unlisted Y between neighbours. last
     * starts at minimumY - 2 so the first low may equal minimumY; after [0, 5] the next low must
     * be at least 7.
     */
    private static void intervals(ByteBuf bytes, XFEarthProfile p) {
        final int count = varInt(bytes);
        int last = p.getMinimumY() - 2;
        if (count < 0 || count > p.getBlockHeight() / 2) throw new IllegalArgumentException("Invalid native opacity interval count");
        for (int i = 0; i < count; i++) {
            final int low = varInt(bytes), high = varInt(bytes);
            if (low < p.getMinimumY() || high > p.getMaximumY() || low > high || low <= last + 1)
                throw new IllegalArgumentException("Native opacity intervals outside Earth bounds");
            last = high;
        }
    }

    /**
     * Walks a payload in the layout the native decoder reads, checking only shapes and ranges; it
     * consumes the buffer it is given, so callers pass a duplicate.
     */
    private static void validateWire(ByteBuf bytes, int id, XFEarthProfile p) {
        // ID 7 is exactly two ints: the session's minimum Y and its exclusive maximum.
        if (id == 7) {
            if (bytes.readInt() != p.getMinimumY() || bytes.readInt() != p.getMaximumY() + 1 || bytes.isReadable())
                throw new IllegalArgumentException("Native height update disagrees with Earth session");
            return;
        }
        int cubeX = 0, cubeY = 0, cubeZ = 0;
        // Cube packets (0, 3, 4, 6) start with cube X, Y and Z, and cube Y is block Y shifted
        // right by 4, so a minimum of -64 allows cube -4. Column packets (1, 2, 5) start with
        // column X and Z, which are read but not limited.
        if (id == 0 || id == 3 || id == 4 || id == 6) {
            cubeX = bytes.readInt();
            cubeY = bytes.readInt();
            cubeZ = bytes.readInt();
            if (cubeY < p.getMinimumY() >> 4 || cubeY > p.getMaximumY() >> 4)
                throw new IllegalArgumentException("Native cube outside Earth Y bounds");
        } else {
            bytes.readInt();
            bytes.readInt();
        }
        if (id == 0) {
            array(bytes, 65536);
        } else if (id == 1) {
            // A column array holds 256 skipped bytes, then 256 interval lists, then nothing but
            // zero padding.
            final ByteBuf column = array(bytes, 1_048_576);
            column.skipBytes(256);
            for (int i = 0; i < 256; i++) intervals(column, p);
            while (column.isReadable()) if (column.readByte() != 0) throw new IllegalArgumentException("Invalid native column padding");
        } else if (id == 4) {
            // Each update is three block-coordinate ints that must fall inside the packet's cube,
            // a block ID from 0 to 4095 that must resolve to a registered Block, and a metadata
            // byte no greater than 15.
            final int count = varInt(bytes);
            if (count < 0 || count > 4096) throw new IllegalArgumentException("Oversize native block update list");
            for (int i = 0; i < count; i++) {
                final int x = bytes.readInt(), y = bytes.readInt(), z = bytes.readInt();
                if ((x >> 4) != cubeX || (y >> 4) != cubeY || (z >> 4) != cubeZ)
                    throw new IllegalArgumentException("Native block update outside its cube");
                final int block = varInt(bytes), metadata = bytes.readUnsignedByte();
                if (block < 0 || block > 4095 || Block.func_149729_e(block) == null || metadata > 15)
                    throw new IllegalArgumentException("Unsupported native block ID or metadata");
            }
        } else if (id == 5) {
            // The mask is at most 32 bytes (256 bits). Its set-bit count must equal the following
            // VarInt, and each counted cell is a length-prefixed array that holds exactly one
            // interval list.
            final ByteBuf mask = array(bytes, 32);
            int cells = 0;
            while (mask.isReadable()) cells += Integer.bitCount(mask.readUnsignedByte());
            if (varInt(bytes) != cells) throw new IllegalArgumentException("Invalid native heightmap update count");
            for (int i = 0; i < cells; i++) {
                final ByteBuf cell = array(bytes, 4096);
                intervals(cell, p);
                if (cell.isReadable()) throw new IllegalArgumentException("Trailing native heightmap interval data");
            }
        } else if (id == 6) {
            // A present light array must be exactly 2048 bytes when the full flag is set, and
            // otherwise any even length up to 8192.
            final boolean full = bytes.readBoolean(), present = bytes.readBoolean();
            if (present) {
                final ByteBuf light = array(bytes, 8192);
                if (full ? light.readableBytes() != 2048 : (light.readableBytes() & 1) != 0)
                    throw new IllegalArgumentException("Invalid native light update");
            }
        }
        if (bytes.isReadable()) throw new IllegalArgumentException("Trailing native Earth packet data");
    }
}
