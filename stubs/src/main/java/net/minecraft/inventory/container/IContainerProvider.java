// Stand-in for Minecraft's IContainerProvider.
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;

public interface IContainerProvider {
    /** createMenu */
    Container func_213839_a_(int windowId, PlayerInventory inventory, PlayerEntity player);
}
