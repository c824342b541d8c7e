// Stand-in for Minecraft 1.16's NBT: the interface every tag implements; every tag is a 1.7.10 NBTBase too.
package net.minecraft.nbt;

public interface INBT extends NBTBase {
    /** The tag type id (1 byte ... 12 long array). */
    byte func_74732_a();

    /** A deep copy. */
    @Override INBT func_74737_b();

    /** The plain string value; SNBT for tags other than strings. */
    default String func_150285_a_() {
        return toString();
    }
}
