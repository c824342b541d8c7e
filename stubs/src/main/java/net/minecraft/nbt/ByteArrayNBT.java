// Stand-in for Minecraft 1.16's NBT: the byte array tag (type 7).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Implements INBT directly, unlike Minecraft's list-like collection tag, so it has no element get,
 * set or add methods.
 */
public final class ByteArrayNBT implements INBT {
    private final byte[] values;

    /** getByteArray */
    public byte[] func_150292_c() { return values; }

    ByteArrayNBT(byte[] values) {
        this.values = values;
    }

    @Override
    public byte func_74732_a() {
        return 7;
    }

    @Override
    public ByteArrayNBT func_74737_b() {
        return new ByteArrayNBT(values.clone());
    }

    void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        out.write(values);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayNBT && Arrays.equals(values, ((ByteArrayNBT) o).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[B;");
        for (int i = 0; i < values.length; i++) b.append(i == 0 ? "" : ",").append(values[i]).append('b');
        return b.append(']').toString();
    }
}
