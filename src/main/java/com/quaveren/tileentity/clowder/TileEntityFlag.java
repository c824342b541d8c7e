package com.quaveren.tileentity.clowder;

import com.quaveren.clowder.ClowderTerritory;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityType;

/** The city flag's tile as the 1.7.10 code sees it; the 1.16 CityCenterTile is one. */
public abstract class TileEntityFlag extends TileEntity {

	protected TileEntityFlag(TileEntityType<?> type) {
		super(type);
	}

	/** Whether a plot beside the flag's own (north, south, east or west) is no faction's land. */
	public boolean bordersWilderness() {
		// The plot the city was founded on (FactionGameplay.shape keys a city's plots from its centre).
		ClowderTerritory.CoordPair own = ClowderTerritory.getCoordPair(0, field_145851_c, field_145849_e);
		int[][] sides = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
		for (int[] side : sides) {
			ClowderTerritory.TerritoryMeta meta = ClowderTerritory.getMetaFromCoords(
				new ClowderTerritory.CoordPair(own.dimensionId, own.x + side[0], own.z + side[1]));
			if (meta == null || meta.owner == null || meta.owner.zone != ClowderTerritory.Zone.FACTION) return true;
		}
		return false;
	}
}
