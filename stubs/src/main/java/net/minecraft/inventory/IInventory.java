// Stand-in for Minecraft's IInventory: numbered item slots. The 1.7.10 members have defaults, for the 1.16 inventories that lack them.
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public interface IInventory {
    int func_70302_i_();
    ItemStack func_70301_a(int slot);
    void func_70299_a(int slot, ItemStack stack);
    void func_70296_d();

    /** decrStackSize: takes up to amount from a slot; null when it is empty. */
    default ItemStack func_70298_a(int slot, int amount) {
        ItemStack stack = func_70301_a(slot);
        if (stack == null || stack.func_190926_b()) return null;
        if (stack.field_77994_a <= amount) { func_70299_a(slot, null); return stack; }
        ItemStack split = stack.func_77979_a(amount);
        func_70296_d();
        return split;
    }
    /** getStackInSlotOnClosing */
    default ItemStack func_70304_b(int slot) { ItemStack stack = func_70301_a(slot); func_70299_a(slot, null); return stack; }
    /** getInventoryName */
    default String func_145825_b() { return "container.inventory"; }
    /** hasCustomInventoryName */
    default boolean func_145818_k_() { return false; }
    /** getInventoryStackLimit */
    default int func_70297_j_() { return 64; }
    /** isUseableByPlayer */
    default boolean func_70300_a(EntityPlayer player) { return true; }
    /** openInventory */
    default void func_70295_k_() {}
    /** closeInventory */
    default void func_70305_f() {}
    /** isItemValidForSlot */
    default boolean func_94041_b(int slot, ItemStack stack) { return true; }
}
