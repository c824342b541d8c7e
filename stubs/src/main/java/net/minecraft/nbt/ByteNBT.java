// Stand-in for Minecraft 1.16's NBT: the byte tag (type 1).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Built only inside this package, with no cached valueOf factory as in Minecraft.
 */
public final class ByteNBT extends NumberNBT {
    private final byte value;

    ByteNBT(byte value) {
        this.value = value;
    }

    @Override
    public byte func_74732_a() {
        return 1;
    }

    @Override
    public ByteNBT func_74737_b() {
        return this;
    }

    @Override
    Number value() {
        return value;
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }
}
