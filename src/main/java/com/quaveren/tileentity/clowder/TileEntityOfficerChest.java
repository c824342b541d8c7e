package com.quaveren.tileentity.clowder;

import net.minecraft.inventory.IInventory;

/** The officer chest's inventory as the 1.7.10 code sees it; the 1.16 OfficerChestTile is one. */
public interface TileEntityOfficerChest extends IInventory {
}
