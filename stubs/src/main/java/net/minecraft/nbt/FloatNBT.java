// Stand-in for Minecraft 1.16's NBT: the float tag (type 5).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Built only inside this package, with no valueOf factory as in Minecraft.
 */
public final class FloatNBT extends NumberNBT {
    private final float value;

    FloatNBT(float value) {
        this.value = value;
    }

    @Override
    public byte func_74732_a() {
        return 5;
    }

    @Override
    public FloatNBT func_74737_b() {
        return this;
    }

    @Override
    Number value() {
        return value;
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeFloat(value);
    }
}
