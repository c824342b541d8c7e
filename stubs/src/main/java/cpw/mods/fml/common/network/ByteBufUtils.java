// Stand-in for FML 1.7.10's ByteBufUtils: strings and tags in packet buffers.
package cpw.mods.fml.common.network;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTSizeTracker;
import net.minecraft.nbt.NBTTagCompound;

public class ByteBufUtils {
    /** A string as its UTF-8 length (a short) and bytes. */
    public static void writeUTF(ByteBuf to, String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        to.writeShort(bytes.length);
        to.writeBytes(bytes);
    }
    public static String readUTF(ByteBuf from) {
        byte[] bytes = new byte[from.readUnsignedShort()];
        from.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** A string as its UTF-8 length (a varint) and bytes. */
    public static void writeUTF8String(ByteBuf to, String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        writeVarInt(to, bytes.length);
        to.writeBytes(bytes);
    }
    public static String readUTF8String(ByteBuf from) {
        byte[] bytes = new byte[readVarInt(from)];
        from.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
    public static void writeVarInt(ByteBuf to, int value) {
        while ((value & ~0x7F) != 0) { to.writeByte(value & 0x7F | 0x80); value >>>= 7; }
        to.writeByte(value);
    }
    /**
     * Takes no size limit, unlike FML's readVarInt(buf, maxSize); a sixth byte throws.
     */
    public static int readVarInt(ByteBuf from) {
        int value = 0, shift = 0, b;
        do { b = from.readByte(); value |= (b & 0x7F) << shift; shift += 7; if (shift > 35) throw new IllegalArgumentException("VarInt too long"); } while ((b & 0x80) != 0);
        return value;
    }

    /** A compound uncompressed, or a lone 0 for null. */
    public static void writeTag(ByteBuf to, NBTTagCompound tag) {
        // Null goes as one 0 byte and the tag uncompressed, where FML writes -1 for null, else a
        // short length and gzipped bytes.
        if (tag == null) { to.writeByte(0); return; }
        try { CompressedStreamTools.func_74800_a(tag, new ByteBufOutputStream(to)); } catch (IOException e) { throw new IllegalStateException(e); }
    }
    public static NBTTagCompound readTag(ByteBuf from) {
        if (from.getByte(from.readerIndex()) == 0) { from.readByte(); return null; }
        try { return CompressedStreamTools.func_152456_a(new ByteBufInputStream(from), new NBTSizeTracker(2097152L)); } catch (IOException e) { throw new IllegalStateException(e); }
    }
}
