// Stand-in for Minecraft 1.16's NBT: the long array tag (type 12).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * The game's long array tag is a list of long tags, but this stub is not a List.
 */
public final class LongArrayNBT implements INBT {
    private final long[] values;

    LongArrayNBT(long[] values) {
        this.values = values;
    }

    @Override
    public byte func_74732_a() {
        return 12;
    }

    @Override
    public LongArrayNBT func_74737_b() {
        return new LongArrayNBT(values.clone());
    }

    void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (long v : values) out.writeLong(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayNBT && Arrays.equals(values, ((LongArrayNBT) o).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        for (int i = 0; i < values.length; i++) b.append(i == 0 ? "" : ",").append(values[i]).append('L');
        return b.append(']').toString();
    }
}
