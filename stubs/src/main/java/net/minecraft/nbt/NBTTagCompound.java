// Stand-in for Minecraft 1.7.10's NBTTagCompound: a 1.16 compound whose nested compounds and lists read as 1.7.10 ones.
package net.minecraft.nbt;

public class NBTTagCompound extends CompoundNBT {
    public NBTTagCompound() {}

    private NBTTagCompound(CompoundNBT shared) { super(shared.tags); }

    /** The 1.7.10 view of a compound: itself when it is one already, else one over the same tags. */
    public static NBTTagCompound of(CompoundNBT tag) { return tag == null || tag instanceof NBTTagCompound ? (NBTTagCompound) tag : new NBTTagCompound(tag); }

    /** getCompoundTag */
    @Override public NBTTagCompound func_74775_l(String key) { return of(super.func_74775_l(key)); }
    /** getTagList */
    @Override public NBTTagList func_150295_c(String key, int type) { return NBTTagList.of(super.func_150295_c(key, type)); }
    /** getTag: nested lists and compounds as their 1.7.10 views. */
    @Override public INBT func_74781_a(String key) {
        INBT tag = super.func_74781_a(key);
        return tag instanceof ListNBT ? NBTTagList.of((ListNBT) tag) : tag instanceof CompoundNBT ? of((CompoundNBT) tag) : tag;
    }
    /** hasNoTags */
    public boolean func_82582_d() { return isEmpty(); }
    /** setTag */
    public void func_74782_a(String key, NBTBase tag) { func_218657_a(key, (INBT) tag); }
    @Override public NBTTagCompound func_74737_b() { return of(super.func_74737_b()); }
}
