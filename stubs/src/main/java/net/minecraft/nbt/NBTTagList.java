// Stand-in for Minecraft 1.7.10's NBTTagList: a 1.16 list whose compounds read as 1.7.10 ones.
package net.minecraft.nbt;

public class NBTTagList extends ListNBT {
    public NBTTagList() {}

    private NBTTagList(ListNBT shared) { super(shared.items); }

    /** The 1.7.10 view of a list: itself when it is one already, else one over the same elements. */
    public static NBTTagList of(ListNBT list) { return list == null || list instanceof NBTTagList ? (NBTTagList) list : new NBTTagList(list); }

    /** appendTag */
    public void func_74742_a(NBTBase tag) { add((INBT) tag); }
    /** removeTag: the element taken out. */
    public NBTBase func_74744_a(int index) { return remove(index); }
    /** tagCount */
    public int func_74745_c() { return size(); }
    /** getTagType: the elements' type id, 0 while empty. */
    public int func_150303_d() { return elementType(); }
    /** getCompoundTagAt */
    @Override public NBTTagCompound func_150305_b(int index) { return NBTTagCompound.of(super.func_150305_b(index)); }
    /** getStringTagAt: the string at the index, or "" when there is none. */
    public String func_150307_f(int index) { return index >= 0 && index < size() && get(index) instanceof StringNBT ? get(index).func_150285_a_() : ""; }
    @Override public NBTTagList func_74737_b() { return of(super.func_74737_b()); }
}
