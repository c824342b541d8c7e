package com.quaveren.items;

import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.item.Item;

/** The 1.7.10 half's items, made and registered at pre-init. */
public class ModItems {

	public static Item hatter;

	public static void mainRegistry() {
		hatter = new ItemHatter().func_77625_d(1);
		GameRegistry.registerItem(hatter, "item.hatter");
	}
}
