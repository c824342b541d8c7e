// Stand-in for Minecraft 1.16's ItemEntity: a dropped stack lying in the world.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class ItemEntity extends Entity {
    private final ItemStack stack;
    /** pickupDelay: ticks before a player can take the stack. */
    public int field_145804_b = 10;

    public ItemEntity(World world, double x, double y, double z, ItemStack stack) {
        super(world);
        func_70107_b(x, y, z);
        this.stack = stack;
    }

    public ItemStack func_92059_d() { return stack; }

    @Override public void func_70071_h_() { super.func_70071_h_(); if (field_145804_b > 0) field_145804_b--; }
}
