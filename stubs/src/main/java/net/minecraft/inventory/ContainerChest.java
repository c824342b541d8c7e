// Stand-in for Minecraft 1.7.10's ContainerChest: a chest's rows above the player's inventory and hotbar.
package net.minecraft.inventory;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

public class ContainerChest extends Container {
    private final IInventory chest;
    private final int chestSlots;

    public ContainerChest(IInventory player, IInventory chest) {
        this.chest = chest;
        chestSlots = chest.func_70302_i_();
        chest.func_70295_k_();
        for (int i = 0; i < chestSlots; i++) func_75146_a(new Slot(chest, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 9; i < 36; i++) func_75146_a(new Slot(player, i, 8 + i % 9 * 18, 0));
        for (int i = 0; i < 9; i++) func_75146_a(new Slot(player, i, 8 + i * 18, 0));
    }

    @Override public boolean func_75145_c(EntityPlayer player) { return chest.func_70300_a(player); }

    /** transferStackInSlot: from the chest into the player's slots, or from the player into the chest. */
    @Override public ItemStack func_82846_b(EntityPlayer player, int index) {
        Slot from = field_75151_b.get(index);
        ItemStack stack = from.func_75211_c();
        if (stack == null) return null;
        ItemStack before = stack.func_77946_l();
        boolean intoChest = index >= chestSlots;
        // Slots are always tried front to back here; 1.7.10 fills the player's slots starting from
        // the hotbar end when taking from the chest.
        int start = intoChest ? 0 : chestSlots, end = intoChest ? chestSlots : field_75151_b.size();
        for (int pass = 0; pass < 2 && stack.field_77994_a > 0; pass++) {
            for (int i = start; i < end && stack.field_77994_a > 0; i++) {
                Slot to = field_75151_b.get(i);
                ItemStack there = to.func_75211_c();
                if (!to.func_75214_a(stack)) continue;
                if (pass == 0 && there != null && there.func_77973_b() == stack.func_77973_b() && there.func_77960_j() == stack.func_77960_j() && java.util.Objects.equals(there.func_77978_p(), stack.func_77978_p())) {
                    int moved = Math.min(stack.field_77994_a, Math.min(to.func_75219_a(), there.func_77976_d()) - there.field_77994_a);
                    if (moved > 0) { there.field_77994_a += moved; stack.field_77994_a -= moved; to.func_75215_d(there); }
                } else if (pass == 1 && there == null) {
                    to.func_75215_d(stack.func_77979_a(Math.min(stack.field_77994_a, to.func_75219_a())));
                }
            }
        }
        from.func_75215_d(stack.field_77994_a > 0 ? stack : null);
        // This stub returns the copy even when nothing moved, where 1.7.10 returns null.
        return before;
    }

    /** onContainerClosed */
    @Override public void func_75134_a(EntityPlayer player) { super.func_75134_a(player); chest.func_70305_f(); }

    /** getLowerChestInventory */
    public IInventory func_85151_d() { return chest; }
}
