// Stand-in for Minecraft 1.7.10's Slot: one slot of an inventory shown in a container.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

public class Slot {
    /** inventory */
    public final IInventory field_75224_c;
    private final int index;
    /** slotNumber */
    public int field_75222_d;

    public Slot(IInventory inventory, int index, int x, int y) { field_75224_c = inventory; this.index = index; }

    /** getStack: null when empty. */
    public ItemStack func_75211_c() {
        ItemStack stack = field_75224_c.func_70301_a(index);
        return stack == null || stack.func_190926_b() ? null : stack;
    }
    /** getHasStack */
    public boolean func_75216_d() { return func_75211_c() != null; }
    /** putStack */
    public void func_75215_d(ItemStack stack) { field_75224_c.func_70299_a(index, stack); field_75224_c.func_70296_d(); }
    /** decrStackSize */
    public ItemStack func_75209_a(int amount) { return field_75224_c.func_70298_a(index, amount); }
    /** isItemValid */
    public boolean func_75214_a(ItemStack stack) { return field_75224_c.func_94041_b(index, stack); }
    /** getSlotStackLimit */
    public int func_75219_a() { return field_75224_c.func_70297_j_(); }
}
