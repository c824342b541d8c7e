// Plain stand-in for the team deathmatch minigame, which this code base does not hold: no match ever runs.
package com.quaveren.tdm;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

public final class TDMManager {

	private TDMManager() {
	}

	/** Whether a match is running in the world: rewards wait until it ends. */
	public static boolean isEnabled(World world) {
		return false;
	}

	/** A vote's label: the map's name (no match defines labels here). */
	public static String voteLabel(String map) {
		return map;
	}

	/** A vote for the next map: no vote is ever open here, so it is refused. */
	public static void vote(EntityPlayerMP player, String map) {
		player.func_145747_a(new ChatComponentText("No map vote is open."));
	}
}
