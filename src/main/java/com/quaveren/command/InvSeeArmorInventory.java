/*
 * Shows an online player's armor array as a 9-slot inventory. Slots 0-3 read and write the
 * target's armor array directly, and slots 4-8 always read empty and ignore writes. Changes mark
 * the target's inventory as changed.
 */
package com.quaveren.command;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

/** Online-player armor view; only slots 0-3 map to armor, the rest stay empty. */
public class InvSeeArmorInventory implements IInventory {
    private final EntityPlayerMP target;
    public InvSeeArmorInventory(EntityPlayerMP target) { this.target = target; }

    public int func_70302_i_() { return 9; }

    public ItemStack func_70301_a(int slot) {
        // Out-of-range indexes and slots 4-8 both return null, so callers never index past the
        // four armor entries.
        return slot >= 0 && slot < func_70302_i_() ? (slot < 4 ? target.field_71071_by.field_70460_b[slot] : null) : null;
    }

    /**
     * When the amount covers the whole stack, the stack itself is removed and returned. For
     * example, one item with amount 1 clears the slot. Otherwise the split part is returned, and
     * the slot is cleared if the remainder reaches zero.
     */
    public ItemStack func_70298_a(int slot, int amount) {
        if (slot < 0 || slot >= func_70302_i_()) return null;
        ItemStack stack = func_70301_a(slot);
        if (stack == null) return null;
        if (stack.field_77994_a <= amount) {
            func_70299_a(slot, null);
            return stack;
        }
        ItemStack split = stack.func_77979_a(amount);
        if (stack.field_77994_a == 0) func_70299_a(slot, null);
        func_70296_d();
        return split;
    }

    /**
     * There is no separate bounds check here because the getter and setter both check bounds; an
     * out-of-range slot returns null and changes nothing.
     */
    public ItemStack func_70304_b(int slot) {
        ItemStack stack = func_70301_a(slot);
        func_70299_a(slot, null);
        return stack;
    }

    /**
     * Writes to slots 4-8 are dropped without a change notice; only armor writes mark the target
     * inventory as changed.
     */
    public void func_70299_a(int slot, ItemStack stack) {
        if (slot < 0 || slot >= func_70302_i_()) return;
        if (slot < 4) {
            target.field_71071_by.field_70460_b[slot] = stack;
            target.field_71071_by.func_70296_d();
        }
    }

    public String func_145825_b() { return target.func_70005_c_() + "'s Armor"; }
    public boolean func_145818_k_() { return true; }
    public int func_70297_j_() { return 64; }
    public void func_70296_d() { target.field_71071_by.func_70296_d(); }
    public boolean func_70300_a(EntityPlayer player) { return true; }
    public void func_70295_k_() {}
    public void func_70305_f() {}
    /**
     * Any stack is accepted in slots 0-3 with no armor-type check, and every other slot is
     * rejected.
     */
    public boolean func_94041_b(int slot, ItemStack stack) { return slot >= 0 && slot < 4; }
}
