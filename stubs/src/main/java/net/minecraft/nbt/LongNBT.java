// Stand-in for Minecraft 1.16's NBT: the long tag (type 4).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongNBT extends NumberNBT {
    private final long value;

    /**
     * Minecraft 1.16 makes this private, behind a static factory.
     */
    LongNBT(long value) {
        this.value = value;
    }

    @Override
    public byte func_74732_a() {
        return 4;
    }

    @Override
    public LongNBT func_74737_b() {
        return this;
    }

    @Override
    Number value() {
        return value;
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeLong(value);
    }
}
