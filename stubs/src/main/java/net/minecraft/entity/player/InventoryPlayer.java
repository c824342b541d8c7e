// Stand-in for Minecraft 1.7.10's InventoryPlayer: 36 main and 4 armour slots (the arrays the 1.16 inventory reads through) and the cursor.
package net.minecraft.entity.player;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

public class InventoryPlayer implements IInventory {
    /** mainInventory */
    public final ItemStack[] field_70462_a = new ItemStack[36];
    /** armorInventory */
    public final ItemStack[] field_70460_b = new ItemStack[4];
    /** player */
    public final EntityPlayer field_70458_d;
    private ItemStack cursor;

    public InventoryPlayer(EntityPlayer player) { field_70458_d = player; }

    /** getCurrentItem: the hotbar slot the 1.16 inventory holds. */
    public ItemStack func_70448_g() { return field_70462_a[((PlayerEntity) field_70458_d).field_71071_by.field_70461_c]; }
    /** addItemStackToInventory: into the 1.16 inventory's slots; false when some is left. */
    /** hasItem, 1.7.10: whether a stack of the item is in the main inventory. */
    public boolean func_146028_b(net.minecraft.item.Item item) {
        for (ItemStack stack : field_70462_a) if (stack != null && !stack.func_190926_b() && stack.func_77973_b() == item) return true;
        return false;
    }
    public boolean func_70441_a(ItemStack stack) { return ((PlayerEntity) field_70458_d).field_71071_by.func_70441_a(stack); }
    /** getItemStack: the stack on the cursor. */
    public ItemStack func_70445_o() { return cursor; }
    /** setItemStack */
    public void func_70437_b(ItemStack stack) { cursor = stack; }

    /** Slots 0-35 are the main inventory, 36-39 the armour, as in the game. */
    @Override public int func_70302_i_() { return field_70462_a.length + field_70460_b.length; }
    @Override public ItemStack func_70301_a(int slot) { return slot < 36 ? field_70462_a[slot] : field_70460_b[slot - 36]; }
    @Override public void func_70299_a(int slot, ItemStack stack) {
        if (stack != null && stack.func_190926_b()) stack = null;
        if (slot < 36) field_70462_a[slot] = stack; else field_70460_b[slot - 36] = stack;
    }
    @Override public void func_70296_d() {}
    @Override public String func_145825_b() { return "container.inventory"; }
}
