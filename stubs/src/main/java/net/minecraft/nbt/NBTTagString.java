// Stand-in for Minecraft 1.7.10's NBTTagString: a string tag.
package net.minecraft.nbt;

public class NBTTagString extends StringNBT {
    public NBTTagString(String value) { super(value); }
}
