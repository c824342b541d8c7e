package com.quaveren.handler;

import net.minecraftforge.common.util.ForgeDirection;

/**
 * Turns a multiblock's extents {up, down, z-, z+, x-, x+}, given for a core facing north, to the
 * core's facing.
 */
public class MultiblockHandler {

	public static int[] rotate(int[] dim, ForgeDirection dir) {
		switch (dir) {
		case SOUTH: return new int[] { dim[0], dim[1], dim[3], dim[2], dim[5], dim[4] };
		case WEST: return new int[] { dim[0], dim[1], dim[5], dim[4], dim[2], dim[3] };
		case EAST: return new int[] { dim[0], dim[1], dim[4], dim[5], dim[3], dim[2] };
		default: return dim.clone();
		}
	}
}
