// Stand-in for Minecraft 1.16's Container: a menu with slots, opened on both sides.
package net.minecraft.inventory.container;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ItemStack;

public abstract class Container {
    public final List<Slot> field_75151_b = new ArrayList<>();
    public final int field_75152_c;
    private final ContainerType<?> type;

    protected Container(ContainerType<?> type, int windowId) { this.type = type; field_75152_c = windowId; }

    public ContainerType<?> func_216957_a() { return type; }
    protected Slot func_75146_a(Slot slot) { slot.field_75222_d = field_75151_b.size(); field_75151_b.add(slot); return slot; }
    public Slot func_75139_a(int index) { return field_75151_b.get(index); }

    /** canInteractWith */
    public abstract boolean func_75145_c(PlayerEntity player);
    /** transferStackInSlot */
    public ItemStack func_82846_b(PlayerEntity player, int index) { return ItemStack.field_190927_a; }
    /** enchantItem: a menu button. */
    public boolean func_75140_a(PlayerEntity player, int button) { return false; }
    /** detectAndSendChanges: both sides share the same stacks here, so there is nothing to send. */
    public void func_75142_b() {}
    /** onContainerClosed */
    public void func_75134_a(PlayerEntity player) {}

    /** slotClick, plain pick-up and put-down with the cursor stack; shift-click moves through transferStackInSlot. */
    public ItemStack func_184996_a(int index, int button, ClickType type, PlayerEntity player) {
        if (index < 0 || index >= field_75151_b.size()) return ItemStack.field_190927_a;
        Slot slot = field_75151_b.get(index);
        if (type == ClickType.QUICK_MOVE) return func_82846_b(player, index);
        ItemStack carried = player.field_71071_by.func_70445_o();
        ItemStack inSlot = slot.func_75211_c();
        if (carried.func_190926_b()) {
            if (!inSlot.func_190926_b() && slot.func_82869_a(player)) { player.field_71071_by.func_70437_b(inSlot); slot.func_75215_d(ItemStack.field_190927_a); }
        } else if (slot.func_75214_a(carried)) {
            slot.func_75215_d(carried);
            player.field_71071_by.func_70437_b(inSlot);
        }
        return inSlot;
    }
}
