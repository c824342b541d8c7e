// Stand-in for Minecraft 1.7.10's NBTBase: any tag; the 1.16 tags are all NBTBases.
package net.minecraft.nbt;

public interface NBTBase {
    /** getId: the tag type id. */
    byte func_74732_a();

    /** copy */
    NBTBase func_74737_b();
}
