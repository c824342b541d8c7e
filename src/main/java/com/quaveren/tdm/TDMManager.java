// Plain stand-in for the team deathmatch minigame, which this code base does not hold: no match ever runs.
package com.quaveren.tdm;

import net.minecraft.world.World;

public final class TDMManager {

	private TDMManager() {
	}

	/** Whether a match is running in the world: rewards wait until it ends. */
	public static boolean isEnabled(World world) {
		return false;
	}
}
