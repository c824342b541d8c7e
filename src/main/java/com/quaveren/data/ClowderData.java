package com.quaveren.data;

import com.quaveren.clowder.Clowder;
import com.quaveren.clowder.ClowderTerritory;

import net.minecraft.world.World;

/**
 * The world's factions and territory for the 1.7.10 code. They are kept in the same flat layout by
 * the 1.16 FactionSavedData, the one store of the game; getData brings Clowder.clowders and
 * ClowderTerritory.territories up to date with it.
 */
public final class ClowderData {

	private static FactionSavedData source;
	private static long revision = -1;

	private ClowderData() {
	}

	public static ClowderData getData(World world) {
		FactionSavedData data = FactionSavedData.get(world.func_73046_m());
		if (data != source || data.revision() != revision) {
			net.minecraft.nbt.CompoundNBT root = data.snapshot();
			Clowder.clowders = Clowder.read(root);
			ClowderTerritory.territories = ClowderTerritory.read(root, Clowder.clowders);
			source = data;
			revision = data.revision();
		}
		return new ClowderData();
	}
}
