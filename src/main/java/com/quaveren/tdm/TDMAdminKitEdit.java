// Plain stand-in for the team deathmatch kit editor, which this code base does not hold: nobody is editing a kit.
package com.quaveren.tdm;

import net.minecraft.entity.player.EntityPlayerMP;

public final class TDMAdminKitEdit {

	private TDMAdminKitEdit() {
	}

	/** Whether the player's inventory is a kit being edited: rewards wait until the edit ends. */
	public static boolean isEditing(EntityPlayerMP player) {
		return false;
	}
}
