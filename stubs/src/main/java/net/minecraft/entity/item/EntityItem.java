// Stand-in for Minecraft 1.7.10's EntityItem: a dropped stack, the same entity as 1.16's ItemEntity.
package net.minecraft.entity.item;

import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class EntityItem extends ItemEntity {
    public EntityItem(World world, double x, double y, double z, ItemStack stack) { super(world, x, y, z, stack); }
}
