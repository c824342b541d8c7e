/*
 * Creates the items when mainRegistry runs and registers each new one with GameRegistry under an
 * "item." name, keeping them in static fields for other code.
 */
package com.quaveren.items;

import com.quaveren.main.Xenofactions;

import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.item.Item;

/** The 1.7.10 half's items, made and registered at pre-init. */
public class ModItems {

	/**
	 * Every field stays null until mainRegistry has run.
	 */
	public static Item hatter, hatchet, debug, components_steel, components_mechanical, components_electronics, rice, earth_map;

	public static void mainRegistry() {
		hatter = new ItemHatter().func_77625_d(1);
		GameRegistry.registerItem(hatter, "item.hatter");
		hatchet = register(new Item().func_77625_d(1), "item.hatchet");
		// debug is neither created nor registered here; it takes whatever Xenofactions.DEBUG
		// supplies.
		debug = Xenofactions.DEBUG.get();
		components_steel = register(new Item(), "item.components_steel");
		components_mechanical = register(new Item(), "item.components_mechanical");
		components_electronics = register(new Item(), "item.components_electronics");
		rice = register(new ItemRice(), "item.rice");
		earth_map = register(new ItemEarthMap().func_77625_d(1), "item.earth_map");
	}

	private static Item register(Item item, String name) {
		GameRegistry.registerItem(item, name);
		return item;
	}
}
