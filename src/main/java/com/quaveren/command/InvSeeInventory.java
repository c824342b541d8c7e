/*
 * Passes every slot read and write straight to the target's main inventory, so edits through this
 * view change the online player's inventory at once. Its name comes from the target's name, and
 * the slot count is fixed at 36.
 */
package com.quaveren.command;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;

/** Live proxy to a target's main inventory. */
public class InvSeeInventory implements IInventory {
    private final EntityPlayerMP target;
    public InvSeeInventory(EntityPlayerMP target) { this.target = target; }

    /**
     * Only indexes 0-35 are exposed through this view; armor is shown separately by
     * InvSeeArmorInventory.
     */
    public int func_70302_i_() { return 36; }
    public ItemStack func_70301_a(int slot) { return target.field_71071_by.func_70301_a(slot); }
    public ItemStack func_70298_a(int slot, int amount) { return target.field_71071_by.func_70298_a(slot, amount); }
    public ItemStack func_70304_b(int slot) { return target.field_71071_by.func_70304_b(slot); }
    public void func_70299_a(int slot, ItemStack stack) { target.field_71071_by.func_70299_a(slot, stack); }
    public String func_145825_b() { return target.func_70005_c_() + "'s Inventory"; }
    public boolean func_145818_k_() { return true; }
    /**
     * The stack limit comes from the target's inventory, so it follows whatever that inventory
     * reports.
     */
    public int func_70297_j_() { return target.field_71071_by.func_70297_j_(); }
    public void func_70296_d() { target.field_71071_by.func_70296_d(); }
    /**
     * Every player is reported as able to use this view; this class makes no distance or
     * permission check.
     */
    public boolean func_70300_a(EntityPlayer player) { return true; }
    public void func_70295_k_() {}
    public void func_70305_f() {}
    /**
     * Any stack is accepted in any slot; the target inventory's own per-slot check is not
     * consulted.
     */
    public boolean func_94041_b(int slot, ItemStack stack) { return true; }
}
