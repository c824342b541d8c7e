/*
 * A plain Block subclass that opens the Block constructor to this package and to subclasses.
 */
package com.quaveren.blocks;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

public class BlockGeneric extends Block {

	protected BlockGeneric(Material material) {
		super(material);
	}

}
