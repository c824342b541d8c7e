// Stand-in for Minecraft 1.16's NBT: the base of the numeric tags.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Numeric tags are immutable, so each one's copy is the tag itself. */
public abstract class NumberNBT implements INBT {
    private static final String[] SUFFIX = {"", "b", "s", "", "L", "f", "d"};

    NumberNBT() {
    }

    abstract Number value();

    abstract void write(DataOutput out) throws IOException;

    private boolean integral() {
        return func_74732_a() < 5;
    }

    public long func_150291_c() {
        return integral() ? value().longValue() : (long) Math.floor(value().doubleValue());
    }

    public int func_150287_d() {
        return integral() ? value().intValue() : (int) Math.floor(value().doubleValue());
    }

    public byte func_150290_f() {
        return (byte) func_150287_d();
    }

    public double func_150286_g() {
        return value().doubleValue();
    }

    public float func_150288_h() {
        return value().floatValue();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && value().equals(((NumberNBT) o).value());
    }

    @Override
    public int hashCode() {
        return value().hashCode();
    }

    @Override
    public String toString() {
        return value() + SUFFIX[func_74732_a()];
    }
}
