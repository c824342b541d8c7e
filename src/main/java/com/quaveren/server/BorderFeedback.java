/*
 * Tracks where each player stands in the territory map and sends that player border feedback on
 * each tick call. tick looks up the claim under the player, compares dimension, zone, owner and
 * city with the cached Location, and flags an announcement when something changed since an earlier
 * sighting. On roughly one call in three it also scans nearby cells for boundaries and packs them
 * into segments. A packet goes out through FoundationNetwork.border only when there is an
 * announcement or at least one segment.
 */
package com.quaveren.server;

import com.quaveren.config.FoundationConfig;
import com.quaveren.data.TerritoryKey;
import com.quaveren.data.TerritoryRecord;
import com.quaveren.network.FoundationNetwork;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.ResourceLocation;

final class BorderFeedback {

	/**
	 * Keyed by player UUID; forget() and clear() drop entries so the next tick records the
	 * location without announcing it.
	 */
	private final Map<UUID, Location> locations = new HashMap<>();

	private static final class Location {

		final ResourceLocation dimension;
		final int zone;
		final String factionId;
		final String factionName;
		final String city;

		Location(
			ResourceLocation dimension,
			int zone,
			String factionId,
			String factionName,
			String city
		) {
			this.dimension = dimension;
			this.zone = zone;
			this.factionId = factionId;
			this.factionName = factionName;
			this.city = city;
		}

		boolean sameAs(
			ResourceLocation newDimension,
			int newZone,
			String newFactionId,
			String newFactionName,
			String newCity
		) {
			// Any difference in dimension, zone, faction id, faction name or city counts as a
			// move.
			return dimension.equals(newDimension) && zone == newZone &&
				factionId.equals(newFactionId) && factionName.equals(newFactionName) &&
				city.equals(newCity);
		}
	}

	void clear() {
		locations.clear();
	}

	void forget(ServerPlayerEntity player) {
		locations.remove(player.func_110124_au());
	}

	void tick(FactionGameplay gameplay, ServerPlayerEntity player) {
		ResourceLocation dimension = player.field_70170_p.func_234923_W_().func_240901_a_();
		Integer legacyDimension = FoundationConfig.legacyId(dimension);
		TerritoryRecord claim = legacyDimension == null ? null : gameplay.territoryAt(
			TerritoryKey.lookup(
				legacyDimension,
				(int) Math.floor(player.func_226277_ct_()),
				(int) Math.floor(player.func_226281_cx_()) - 1
			)
		);
		int zone = gameplay.zone(claim);
		CompoundNBT owner = gameplay.owner(claim);
		// City text applies only to zone 3 claims; every other zone reports an empty city.
		String city = zone == 3 && claim != null ? claim.name : "";
		String factionId = FactionGameplay.id(owner);
		String factionName = owner == null ? "" : owner.func_74779_i("name");
		Location previous = locations.get(player.func_110124_au());
		boolean changed = previous == null || !previous.sameAs(dimension, zone, factionId, factionName, city);
		if (changed) {
			locations.put(player.func_110124_au(), new Location(dimension, zone, factionId, factionName, city));
		}
		// The first sighting after forget(), clear() or an empty map only records the location and
		// announces nothing.
		boolean announcement = previous != null && changed;
		int[] shownEdges = null;
		int edgeCount = 0;

		// Edges are rebuilt on about one call in three, and only in dimensions with a legacy id; 8
		// by 8 cells with at most two edges each fill at most the 640-int buffer.
		if (legacyDimension != null && player.field_70170_p.field_73012_v.nextInt(3) == 0) {
			shownEdges = new int[640];
			TerritoryKey playerTerritory = TerritoryKey.generated(
				legacyDimension,
				(int) Math.floor(player.func_226277_ct_()),
				(int) Math.floor(player.func_226281_cx_())
			);
			for (int offsetX = -4; offsetX < 4; offsetX++) {
				for (int offsetZ = -4; offsetZ < 4; offsetZ++) {
					int x = playerTerritory.x + offsetX;
					int z = playerTerritory.z + offsetZ;
					TerritoryRecord current = gameplay.territoryAt(new TerritoryKey(legacyDimension, x, z));
					TerritoryRecord north = gameplay.territoryAt(new TerritoryKey(legacyDimension, x, z - 1));
					TerritoryRecord west = gameplay.territoryAt(new TerritoryKey(legacyDimension, x - 1, z));
					long startX = TerritoryKey.min(x);
					long endX = TerritoryKey.max(x);
					long startZ = TerritoryKey.min(z);
					long endZ = TerritoryKey.max(z);
					// Cells whose block bounds fall outside the int range are skipped, because
					// segments carry int coordinates.
					if (startX < Integer.MIN_VALUE || endX > Integer.MAX_VALUE ||
						startZ < Integer.MIN_VALUE || endZ > Integer.MAX_VALUE) {
						continue;
					}
					// Each cell adds only its north and west sides; a cell's south and east sides
					// are the north and west sides of its neighbours, so no side is listed twice.
					if (different(gameplay, current, north)) {
						edgeCount = edge(
							shownEdges,
							edgeCount,
							(int) startX,
							(int) startZ,
							(int) endX,
							(int) startZ,
							edgeColor(gameplay, current, north)
						);
					}
					if (different(gameplay, current, west)) {
						edgeCount = edge(
							shownEdges,
							edgeCount,
							(int) startX,
							(int) startZ,
							(int) startX,
							(int) endZ,
							edgeColor(gameplay, current, west)
						);
					}
				}
			}
		}
		if (!announcement && edgeCount == 0) {
			return;
		}
		String displayName = !announcement ? "" :
			zone == 3 ? FactionGameplay.decorated(owner) :
			zone == 0 ? "Safe Zone" :
			zone == 1 ? "War Zone" : "Wilderness";
		// Zone 3 sends the owner's flag value, while zones 0 and 1 send -2 and -3, and any other
		// zone sends -1.
		int announcementType = zone == 3 ?
			owner.func_74762_e("flag") :
			zone == 0 ? -2 : zone == 1 ? -3 : -1;
		int[] segments = edgeCount == 0 ? new int[0] : Arrays.copyOf(shownEdges, edgeCount);
		FoundationNetwork.border(
			player,
			dimension,
			announcement,
			announcementType,
			color(gameplay, claim),
			announcement ? displayName : "",
			announcement ? city : "",
			segments
		);
	}

	private static boolean different(
		FactionGameplay gameplay,
		TerritoryRecord first,
		TerritoryRecord second
	) {
		// Owners are compared as object references, not by content.
		return gameplay.zone(first) != gameplay.zone(second) ||
			gameplay.owner(first) != gameplay.owner(second);
	}

	private static int color(FactionGameplay gameplay, TerritoryRecord claim) {
		int zone = gameplay.zone(claim);
		// Zone 0 is orange, zone 1 red, zone 3 takes the owner's colour cut to 24 bits, and any
		// other zone is white.
		return zone == 0 ? 0xFF8000 : zone == 1 ? 0xFF0000 :
			zone == 3 ? gameplay.owner(claim).func_74762_e("color") & 0xFFFFFF : 0xFFFFFF;
	}

	private static int edgeColor(FactionGameplay gameplay, TerritoryRecord first, TerritoryRecord second) {
		// A zone 2 side borrows the other side's colour, so a boundary between zone 2 and a claim
		// keeps the claim's colour. The return averages each 8-bit channel without carry: for
		// 0xFF0000 and 0xFF8000 the xor is 0x008000, masked and halved to 0x004000, plus the and
		// 0xFF0000 gives 0xFF4000.
		int firstColor = gameplay.zone(first) == 2 ? color(gameplay, second) : color(gameplay, first);
		int secondColor = gameplay.zone(second) == 2 ? firstColor : color(gameplay, second);
		return (((firstColor ^ secondColor) & 0xFEFEFE) >> 1) + (firstColor & secondColor);
	}

	// Each segment takes five ints: x1, z1, x2, z2, color.
	private static int edge(
		int[] segments,
		int cursor,
		int firstX,
		int firstZ,
		int secondX,
		int secondZ,
		int color
	) {
		segments[cursor++] = firstX;
		segments[cursor++] = firstZ;
		segments[cursor++] = secondX;
		segments[cursor++] = secondZ;
		segments[cursor++] = color;
		return cursor;
	}
}
