// Stand-in for Minecraft 1.7.10's Container: slots over inventories, and the vanilla click rules.
package net.minecraft.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.item.ItemStack;

public abstract class Container {
    /** inventorySlots */
    public final List<Slot> field_75151_b = new ArrayList<>();
    /** windowId */
    public int field_75152_c;

    /** addSlotToContainer */
    protected Slot func_75146_a(Slot slot) { slot.field_75222_d = field_75151_b.size(); field_75151_b.add(slot); return slot; }

    /** canInteractWith */
    public abstract boolean func_75145_c(EntityPlayer player);
    /** transferStackInSlot: a shift-click; nothing moves unless the container says where. */
    public ItemStack func_82846_b(EntityPlayer player, int index) { return null; }
    /** onContainerClosed: the cursor's stack goes back to the player. */
    public void func_75134_a(EntityPlayer player) {
        InventoryPlayer inventory = player.field_71071_by;
        if (inventory.func_70445_o() != null) {
            ItemStack stack = inventory.func_70445_o();
            inventory.func_70437_b(null);
            if (!((net.minecraft.entity.player.PlayerEntity) player).field_71071_by.func_70441_a(stack)) ((net.minecraft.entity.player.PlayerEntity) player).func_71019_a(stack, false);
        }
    }
    /** detectAndSendChanges: the client shows the same stacks, so there is nothing to send. */
    public void func_75142_b() {}

    /**
     * slotClick. Mode 0: button 0 picks up, puts down, merges or swaps the whole stack; button 1 picks
     * up half or puts down one. Mode 1: shift-click through transferStackInSlot. Slot -999 drops the
     * cursor's stack. Other modes do nothing.
     */
    public ItemStack func_75144_a(int slotId, int button, int mode, EntityPlayer player) {
        InventoryPlayer inventory = player.field_71071_by;
        ItemStack cursor = inventory.func_70445_o();
        if (mode == 1) {
            if (slotId < 0 || slotId >= field_75151_b.size() || !field_75151_b.get(slotId).func_75216_d()) return null;
            ItemStack before = field_75151_b.get(slotId).func_75211_c().func_77946_l();
            func_82846_b(player, slotId);
            return before;
        }
        if (mode != 0) return null;
        if (slotId == -999) {
            if (cursor != null) {
                ItemStack dropped = button == 0 ? cursor : cursor.func_77979_a(1);
                if (button == 0 || cursor.field_77994_a <= 0) inventory.func_70437_b(null);
                ((net.minecraft.entity.player.PlayerEntity) player).func_71019_a(dropped, true);
            }
            return null;
        }
        if (slotId < 0 || slotId >= field_75151_b.size()) return null;
        Slot slot = field_75151_b.get(slotId);
        ItemStack held = slot.func_75211_c();
        ItemStack result = held == null ? null : held.func_77946_l();
        if (held == null) {
            if (cursor != null && slot.func_75214_a(cursor)) {
                int moved = Math.min(button == 0 ? cursor.field_77994_a : 1, slot.func_75219_a());
                slot.func_75215_d(cursor.func_77979_a(moved));
                if (cursor.field_77994_a <= 0) inventory.func_70437_b(null);
            }
        } else if (cursor == null) {
            int taken = button == 0 ? held.field_77994_a : (held.field_77994_a + 1) / 2;
            inventory.func_70437_b(slot.func_75209_a(taken));
        } else if (slot.func_75214_a(cursor)) {
            if (held.func_77973_b() == cursor.func_77973_b() && held.func_77960_j() == cursor.func_77960_j() && java.util.Objects.equals(held.func_77978_p(), cursor.func_77978_p())) {
                int room = Math.min(slot.func_75219_a(), held.func_77976_d()) - held.field_77994_a;
                int moved = Math.max(0, Math.min(room, button == 0 ? cursor.field_77994_a : 1));
                held.field_77994_a += moved;
                cursor.field_77994_a -= moved;
                if (cursor.field_77994_a <= 0) inventory.func_70437_b(null);
                slot.func_75215_d(held);
            } else if (cursor.field_77994_a <= slot.func_75219_a()) {
                slot.func_75215_d(cursor);
                inventory.func_70437_b(held);
            }
        }
        return result;
    }
}
