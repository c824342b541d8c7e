package com.quaveren.data;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * A shop's offers as its screen receives them: the "offers" list holds one compound per offer
 * row, whose "Items" list holds the stacks by "Slot": 0 the goods, 1 to 3 the price.
 */
public final class MarketData {

	private MarketData() {}

	/** Each row is four stacks (null where a slot is empty; a row without goods is unavailable). */
	public static List<ItemStack[]> offersFromNBT(NBTTagCompound data) {
		List<ItemStack[]> rows = new ArrayList<>();
		NBTTagList offers = data.func_150295_c("offers", 10);
		for (int i = 0; i < offers.func_74745_c(); i++) {
			ItemStack[] row = new ItemStack[4];
			NBTTagList items = offers.func_150305_b(i).func_150295_c("Items", 10);
			for (int j = 0; j < items.func_74745_c(); j++) {
				NBTTagCompound item = items.func_150305_b(j);
				int slot = item.func_74771_c("Slot");
				if (slot >= 0 && slot < row.length) row[slot] = ItemStack.func_77949_a(item);
			}
			rows.add(row);
		}
		return rows;
	}
}
