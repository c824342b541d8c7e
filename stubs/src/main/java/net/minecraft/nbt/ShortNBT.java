// Stand-in for Minecraft 1.16's NBT: the short tag (type 2).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ShortNBT extends NumberNBT {
    private final short value;

    /**
     * Minecraft 1.16 makes this private, behind a static factory.
     */
    ShortNBT(short value) {
        this.value = value;
    }

    @Override
    public byte func_74732_a() {
        return 2;
    }

    @Override
    public ShortNBT func_74737_b() {
        return this;
    }

    @Override
    Number value() {
        return value;
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeShort(value);
    }
}
