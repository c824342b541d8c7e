/*
 * A block that overrides func_149650_a to return null for every metadata, random and fortune
 * value.
 */
package com.quaveren.blocks;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.item.Item;

public class BlockNoDrop extends Block {

	protected BlockNoDrop(Material material) {
		super(material);
	}
	
	@Override
	public Item func_149650_a(int meta, Random rand, int fortune) {
		return null;
	}

}
