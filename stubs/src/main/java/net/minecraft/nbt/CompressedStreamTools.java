// Stand-in for Minecraft 1.16's NBT: reading and writing tags in the binary format, raw or gzipped.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads and writes binary tags, raw or gzipped, throwing IOException past 512 levels of nesting
 * and on negative array lengths.
 */
public final class CompressedStreamTools {
    private static final int MAX_DEPTH = 512;

    private CompressedStreamTools() {
    }

    /** Reads a gzipped root compound from a file. */
    public static CompoundNBT func_244263_a(File file) throws IOException {
        return func_74796_a(new FileInputStream(file));
    }

    /** Writes a root compound gzipped to a file. */
    public static void func_244264_a(CompoundNBT tag, File file) throws IOException {
        func_74799_a(tag, new FileOutputStream(file));
    }

    /** Reads a gzipped root compound and closes the stream. */
    public static NBTTagCompound func_74796_a(InputStream in) throws IOException {
        try (InputStream raw = in; DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(raw)))) {
            // Minecraft 1.16 returns a CompoundNBT here, while this stub returns the 1.7.10
            // NBTTagCompound.
            return NBTTagCompound.of(func_74794_a(data));
        }
    }

    /** Reads an uncompressed root compound of at most the tracker's bytes. */
    public static NBTTagCompound func_152456_a(DataInput in, NBTSizeTracker tracker) throws IOException {
        long[] read = {0};
        DataInput counted = new DataInputStream(new java.io.InputStream() {
            @Override public int read() throws IOException {
                // Charges each raw stream byte against tracker.max, whereas Minecraft's tracker
                // charges an estimated memory cost per tag, so the same limit cuts off at
                // different sizes.
                if (++read[0] > tracker.max) throw new IOException("Tag larger than " + tracker.max + " bytes");
                try { return in.readUnsignedByte(); } catch (java.io.EOFException end) { return -1; }
            }
        });
        return NBTTagCompound.of(func_74794_a(counted));
    }

    /** Writes a root compound gzipped and closes the stream. */
    public static void func_74799_a(CompoundNBT tag, OutputStream out) throws IOException {
        try (OutputStream raw = out; DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(raw)))) {
            func_74800_a(tag, data);
        }
    }

    /** Reads an uncompressed root compound: type 10, an empty name, then the payload. */
    public static CompoundNBT func_74794_a(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != 10) throw new IOException("Root tag must be a compound, got type " + type);
        in.readUTF();
        return CompoundNBT.read(in, 0);
    }

    /** Writes an uncompressed root compound with an empty name. */
    public static void func_74800_a(CompoundNBT tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.write(out);
    }

    /** Writes the payload of any tag. */
    static void write(INBT tag, DataOutput out) throws IOException {
        if (tag instanceof NumberNBT) ((NumberNBT) tag).write(out);
        else if (tag instanceof StringNBT) ((StringNBT) tag).write(out);
        else if (tag instanceof CompoundNBT) ((CompoundNBT) tag).write(out);
        else if (tag instanceof ListNBT) ((ListNBT) tag).write(out);
        else if (tag instanceof ByteArrayNBT) ((ByteArrayNBT) tag).write(out);
        else if (tag instanceof IntArrayNBT) ((IntArrayNBT) tag).write(out);
        else if (tag instanceof LongArrayNBT) ((LongArrayNBT) tag).write(out);
        else throw new IOException("Unknown tag class " + tag.getClass().getName());
    }

    /** Reads the payload of a tag of the type id. */
    static INBT read(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("Tags nested deeper than " + MAX_DEPTH);
        switch (type) {
            case 1: return new ByteNBT(in.readByte());
            case 2: return new ShortNBT(in.readShort());
            case 3: return new IntNBT(in.readInt());
            case 4: return new LongNBT(in.readLong());
            case 5: return new FloatNBT(in.readFloat());
            case 6: return new DoubleNBT(in.readDouble());
            case 7: {
                byte[] values = new byte[length(in)];
                in.readFully(values);
                return new ByteArrayNBT(values);
            }
            case 8: return new StringNBT(in.readUTF());
            case 9: return ListNBT.read(in, depth);
            case 10: return CompoundNBT.read(in, depth);
            case 11: {
                int[] values = new int[length(in)];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                return new IntArrayNBT(values);
            }
            case 12: {
                long[] values = new long[length(in)];
                for (int i = 0; i < values.length; i++) values[i] = in.readLong();
                return new LongArrayNBT(values);
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int length = in.readInt();
        if (length < 0) throw new IOException("Negative array length " + length);
        return length;
    }
}
