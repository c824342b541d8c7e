package com.quaveren.compat;

import net.minecraft.entity.player.EntityPlayer;

/** Optional bridge for clearing a player's radiation. */
public interface RadiationCompat {

    /**
     * Takes the player whose radiation is cleared and returns no result.
     */
    void clearRadiation(EntityPlayer player);
}
