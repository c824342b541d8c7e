package com.quaveren.blocks;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;

/**
 * Block types that may support a foundation.
 */
public final class FoundationSupport {

	private FoundationSupport() {
	}

	/**
	 * Any BlockSpeedy subclass counts, along with one vanilla block.
	 */
	public static boolean isValid(Block block) {
		return block instanceof BlockSpeedy || block == Blocks.field_150438_bZ;
	}
}
