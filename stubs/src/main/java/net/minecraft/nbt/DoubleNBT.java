// Stand-in for Minecraft 1.16's NBT: the double tag (type 6).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Built only inside this package, with no valueOf factory as in Minecraft.
 */
public final class DoubleNBT extends NumberNBT {
    private final double value;

    DoubleNBT(double value) {
        this.value = value;
    }

    @Override
    public byte func_74732_a() {
        return 6;
    }

    @Override
    public DoubleNBT func_74737_b() {
        return this;
    }

    @Override
    Number value() {
        return value;
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeDouble(value);
    }
}
