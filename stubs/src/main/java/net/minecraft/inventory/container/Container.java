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
}
