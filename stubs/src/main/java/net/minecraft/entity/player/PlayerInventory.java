// Stand-in for Minecraft 1.16's PlayerInventory: 36 main slots, armour, off hand and the carried stack.
package net.minecraft.entity.player;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.NonNullList;

public class PlayerInventory implements IInventory {
    /** The main and armour slots are the 1.7.10 inventory's arrays, where empty is null. */
    public final NonNullList<ItemStack> field_70462_a;
    public final NonNullList<ItemStack> field_70460_b;
    public final NonNullList<ItemStack> field_184439_c = NonNullList.func_191197_a(1, ItemStack.field_190927_a);
    /** currentItem */
    public int field_70461_c;
    public final PlayerEntity field_70458_d;
    /** The stack on the cursor: the launcher never carries one. */
    private final ItemStack carried = ItemStack.field_190927_a;

    public PlayerInventory(PlayerEntity player) {
        field_70458_d = player;
        field_70462_a = NonNullList.view(((EntityPlayer) player).field_71071_by.field_70462_a, ItemStack.field_190927_a);
        field_70460_b = NonNullList.view(((EntityPlayer) player).field_71071_by.field_70460_b, ItemStack.field_190927_a);
    }

    /** getCurrentItem */
    public ItemStack func_70448_g() { return field_70462_a.get(field_70461_c); }
    /** getItemStack: the stack held on the cursor. */
    public ItemStack func_70445_o() { return carried; }

    /** addItemStackToInventory: fills matching stacks, then empty slots; false when some is left. */
    public boolean func_70441_a(ItemStack stack) {
        if (stack.func_190926_b()) return false;
        // Matching stacks fill from slot 0 on; the game tries the selected slot and the off hand
        // first.
        for (int i = 0; i < field_70462_a.size() && !stack.func_190926_b(); i++) {
            ItemStack slot = field_70462_a.get(i);
            if (!slot.func_190926_b() && slot.func_77973_b() == stack.func_77973_b() && java.util.Objects.equals(slot.func_77978_p(), stack.func_77978_p())) {
                int moved = Math.min(stack.func_190916_E(), slot.func_77976_d() - slot.func_190916_E());
                if (moved > 0) { slot.func_190917_f(moved); stack.func_190918_g(moved); }
            }
        }
        for (int i = 0; i < field_70462_a.size() && !stack.func_190926_b(); i++) {
            if (field_70462_a.get(i).func_190926_b()) {
                int moved = Math.min(stack.func_190916_E(), stack.func_77976_d());
                ItemStack placed = stack.func_77946_l();
                placed.func_190920_e(moved);
                field_70462_a.set(i, placed);
                stack.func_190918_g(moved);
            }
        }
        return stack.func_190926_b();
    }

    /**
     * Only the 36 main slots are reachable here, where the game's inventory also counts armour and
     * off hand, 41 in all.
     */
    @Override public int func_70302_i_() { return field_70462_a.size(); }
    @Override public ItemStack func_70301_a(int slot) { return field_70462_a.get(slot); }
    @Override public void func_70299_a(int slot, ItemStack stack) { field_70462_a.set(slot, stack); }
    @Override public void func_70296_d() {}

    /** write */
    public ListNBT func_70442_a(ListNBT list) {
        // Only main slots are saved, Slot as an int; the game also saves armour (100-103) and the
        // off hand (150), Slot as a byte.
        for (int i = 0; i < field_70462_a.size(); i++) {
            if (field_70462_a.get(i).func_190926_b()) continue;
            CompoundNBT slot = field_70462_a.get(i).func_77955_b(new CompoundNBT());
            slot.func_74768_a("Slot", i);
            list.add(slot);
        }
        return list;
    }
    /** read */
    public void func_70443_b(ListNBT list) {
        for (int i = 0; i < field_70462_a.size(); i++) field_70462_a.set(i, ItemStack.field_190927_a);
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT slot = list.func_150305_b(i);
            int index = slot.func_74762_e("Slot");
            if (index >= 0 && index < field_70462_a.size()) field_70462_a.set(index, ItemStack.func_199557_a(slot));
        }
    }
}
