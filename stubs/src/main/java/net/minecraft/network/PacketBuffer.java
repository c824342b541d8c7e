// Stand-in for Minecraft's PacketBuffer: a netty ByteBuf with Minecraft's var-ints, strings, ids and NBT.
package net.minecraft.network;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.ResourceLocation;

@SuppressWarnings("deprecation")
public class PacketBuffer extends io.netty.buffer.DuplicatedByteBuf {
    public PacketBuffer(ByteBuf wrapped) { super(wrapped); }

    /** writeVarInt */
    public PacketBuffer func_150787_b(int value) {
        while ((value & -128) != 0) { writeByte(value & 127 | 128); value >>>= 7; }
        writeByte(value);
        return this;
    }
    /** readVarInt */
    public int func_150792_a() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 128) != 0);
        return value;
    }
    /** writeVarIntArray */
    public PacketBuffer func_186875_a(int[] values) {
        func_150787_b(values.length);
        for (int v : values) func_150787_b(v);
        return this;
    }
    /** readVarIntArray, refusing more than max entries. */
    public int[] func_189424_c(int max) {
        int length = func_150792_a();
        // The game throws netty's DecoderException here and in readString, but this stub throws a
        // plain RuntimeException.
        if (length > max) throw new RuntimeException("VarIntArray with size " + length + " is bigger than allowed " + max);
        int[] values = new int[length];
        for (int i = 0; i < length; i++) values[i] = func_150792_a();
        return values;
    }
    /** writeString */
    public PacketBuffer func_180714_a(String text) { return func_211400_a(text, Short.MAX_VALUE); }
    /** writeString, refusing more than max characters. */
    public PacketBuffer func_211400_a(String text, int max) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The game throws netty's EncoderException here, but this stub throws a plain
        // RuntimeException.
        if (bytes.length > max) throw new RuntimeException("String too big (was " + bytes.length + " bytes encoded, max " + max + ")");
        func_150787_b(bytes.length);
        writeBytes(bytes);
        return this;
    }
    /** readString, refusing more than max characters. */
    public String func_150789_c(int max) {
        int length = func_150792_a();
        if (length > max * 4) throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + max * 4 + ")");
        if (length < 0) throw new RuntimeException("The received encoded string buffer length is less than zero! Weird string!");
        String text = toString(readerIndex(), length, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + length);
        if (text.length() > max) throw new RuntimeException("The received string length is longer than maximum allowed (" + length + " > " + max + ")");
        return text;
    }
    /** writeResourceLocation */
    public PacketBuffer func_192572_a(ResourceLocation id) { return func_180714_a(id.toString()); }
    /** readResourceLocation */
    public ResourceLocation func_192575_l() { return new ResourceLocation(func_150789_c(Short.MAX_VALUE)); }
    /** writeCompoundTag: a lone 0 byte stands for null. */
    public PacketBuffer func_150786_a(CompoundNBT tag) {
        if (tag == null) { writeByte(0); return this; }
        // The game wraps a write failure in EncoderException, but this stub uses a plain
        // RuntimeException.
        try { CompressedStreamTools.func_74800_a(tag, new ByteBufOutputStream(this)); } catch (IOException e) { throw new RuntimeException(e); }
        return this;
    }
    /** readCompoundTag */
    public CompoundNBT func_150793_b() {
        int start = readerIndex();
        if (readByte() == 0) return null;
        readerIndex(start);
        // The game reads with an NBTSizeTracker capped at 2097152 bytes and wraps failures in
        // EncoderException; this stub passes no tracker and throws UncheckedIOException.
        try { return CompressedStreamTools.func_74794_a(new ByteBufInputStream(this)); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
