// Stand-in for Minecraft 1.7.10's InventoryEnderChest: a player's 27 ender chest slots, saved with the player.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.tileentity.TileEntityEnderChest;

public class InventoryEnderChest implements IInventory {
    private final ItemStack[] slots = new ItemStack[27];
    /**
     * The chest is stored but never read here; 1.7.10 uses it to check reach and to open and close
     * the lid.
     */
    private TileEntityEnderChest chest;

    /** func_146031_a: the chest block this inventory is opened through. */
    public void func_146031_a(TileEntityEnderChest chest) { this.chest = chest; }

    @Override public int func_70302_i_() { return slots.length; }
    @Override public ItemStack func_70301_a(int slot) { return slots[slot]; }
    @Override public void func_70299_a(int slot, ItemStack stack) { slots[slot] = stack == null || stack.func_190926_b() ? null : stack; }
    @Override public void func_70296_d() {}
    @Override public String func_145825_b() { return "container.enderchest"; }

    /** saveInventoryToNBT */
    public ListNBT func_70487_g() {
        ListNBT list = new ListNBT();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) continue;
            CompoundNBT slot = slots[i].func_77955_b(new CompoundNBT());
            slot.func_74768_a("Slot", i);
            list.add(slot);
        }
        return list;
    }
    /** loadInventoryFromNBT */
    public void func_70486_a(ListNBT list) {
        java.util.Arrays.fill(slots, null);
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT slot = list.func_150305_b(i);
            int index = slot.func_74762_e("Slot");
            if (index < slots.length) func_70299_a(index, ItemStack.func_199557_a(slot));
        }
    }
}
