// Stand-in for Minecraft 1.16's NBT: the int tag (type 3).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Built only inside this package, with no cached valueOf factory as in Minecraft.
 */
public final class IntNBT extends NumberNBT {
    private final int value;

    IntNBT(int value) {
        this.value = value;
    }

    @Override
    public byte func_74732_a() {
        return 3;
    }

    @Override
    public IntNBT func_74737_b() {
        return this;
    }

    @Override
    Number value() {
        return value;
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }
}
