package com.quaveren.clowder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.quaveren.data.CityLevel;
import com.quaveren.data.ClowderData;
import com.quaveren.data.TerritoryKey;
import com.quaveren.data.TerritoryRecord;
import com.quaveren.server.FactionGameplay;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;

/**
 * The territory as the 1.7.10 code sees it: every saved 16x16 plot with its zone, owner and city,
 * read from the world's saved factions by ClowderData.
 */
public class ClowderTerritory {

	/** The saved zone numbers are the ordinals. */
	public enum Zone { SAFEZONE, WARZONE, WILDERNESS, FACTION }

	/** A plot's key: the dimension and the plot coordinates (TerritoryKey's). */
	public static final class CoordPair {
		public final int dimensionId, x, z;

		public CoordPair(int dimensionId, int x, int z) { this.dimensionId = dimensionId; this.x = x; this.z = z; }

		@Override public boolean equals(Object other) {
			return other instanceof CoordPair && ((CoordPair) other).dimensionId == dimensionId && ((CoordPair) other).x == x && ((CoordPair) other).z == z;
		}
		@Override public int hashCode() { return new TerritoryKey(dimensionId, x, z).hashCode(); }
	}

	/** Who holds a plot: its zone and, for faction land, the faction (null when it is gone). */
	public static final class Ownership {
		public final Zone zone;
		public final Clowder owner;

		Ownership(Zone zone, Clowder owner) { this.zone = zone; this.owner = owner; }
	}

	public static final class TerritoryMeta {
		public final Ownership owner;
		public final String cityId, cityName;
		private final int level;

		TerritoryMeta(Ownership owner, TerritoryRecord record) { this.owner = owner; cityId = record.cityId; cityName = record.name; level = record.level; }

		public CityLevel getCityLevel() { return CityLevel.at(level); }
	}

	/** The saved plots, replaced whole by ClowderData when the saved data changes. */
	public static Map<CoordPair, TerritoryMeta> territories = new LinkedHashMap<>();

	/** The overworld plot holding the block column, as the game finds it (FactionGameplay.at). */
	public static CoordPair getCoordPair(int x, int z) {
		TerritoryKey key = TerritoryKey.lookup(0, x, z);
		return new CoordPair(key.dimension, key.x, key.z);
	}

	/** The plot of the dimension holding the block column, as the territory map draws it. */
	public static CoordPair getCoordPair(int dimension, int x, int z) {
		TerritoryKey key = TerritoryKey.generated(dimension, x, z);
		return new CoordPair(key.dimension, key.x, key.z);
	}

	/** The plot's record, or null for unclaimed land. */
	public static TerritoryMeta getMetaFromCoords(CoordPair pair) {
		sync();
		return territories.get(pair);
	}

	/** The record of the overworld plot that protection finds for the block column, or null. */
	public static TerritoryMeta getMetaFromIntCoords(int x, int z) {
		TerritoryKey key = TerritoryKey.lookup(0, x, z);
		return getMetaFromCoords(new CoordPair(key.dimension, key.x, key.z));
	}

	/** Who holds the overworld plot of the block column, or null for unclaimed land. */
	public static Ownership getOwnerFromInts(World world, int x, int z) {
		TerritoryMeta meta = getMetaFromIntCoords(x, z);
		return meta == null ? null : meta.owner;
	}

	/** The record of the plot of the world's dimension that protection finds for the block column, or null. */
	public static TerritoryMeta getMetaFromIntCoords(net.minecraft.world.World world, int x, int z) {
		TerritoryKey key = TerritoryKey.lookup(world.field_73011_w.field_76574_g, x, z);
		return getMetaFromCoords(new CoordPair(key.dimension, key.x, key.z));
	}

	/** Who holds the overworld plot of the block column; unclaimed land is wilderness with no owner. */
	public static Ownership getOwnerFromInts(int x, int z) {
		TerritoryMeta meta = getMetaFromIntCoords(x, z);
		return meta != null && meta.owner != null ? meta.owner : new Ownership(Zone.WILDERNESS, null);
	}

	/** Makes the plot the zone, as the 1.16 zone commands do (a city whose centre plot it was is destroyed). */
	public static void setZoneForCoord(World world, CoordPair pair, Zone zone) {
		FactionGameplay.get(world.func_73046_m()).setZones(pair.dimensionId, zone.ordinal(),
			Collections.singleton(new TerritoryKey(pair.dimensionId, pair.x, pair.z)));
	}

	/** Brings the factions and plots up to date with the running server's saved factions. */
	static void sync() {
		MinecraftServer server = MinecraftServer.func_71276_C();
		if (server != null) ClowderData.getData(server.func_71218_a(0));
	}

	/** The plots of the saved root, owned by the given factions (legacy plots name their owner instead of its id). */
	public static Map<CoordPair, TerritoryMeta> read(CompoundNBT root, List<Clowder> factions) {
		Map<String, Clowder> byId = new LinkedHashMap<>(), byName = new LinkedHashMap<>();
		for (Clowder c : factions) { byId.put(c.uuid, c); byName.put(c.name, c); }
		Map<CoordPair, TerritoryMeta> read = new LinkedHashMap<>();
		for (Map.Entry<TerritoryKey, TerritoryRecord> e : TerritoryRecord.read(root, name -> byName.containsKey(name) ? byName.get(name).uuid : "").entrySet()) {
			TerritoryKey k = e.getKey();
			TerritoryRecord r = e.getValue();
			read.put(new CoordPair(k.dimension, k.x, k.z), new TerritoryMeta(new Ownership(Zone.values()[r.zone], byId.get(r.faction)), r));
		}
		return read;
	}

	/** One plot of each of the faction's cities. */
	public static Iterable<TerritoryMeta> getCityClaims(Clowder faction) {
		sync();
		Map<String, TerritoryMeta> cities = new LinkedHashMap<>();
		for (TerritoryMeta meta : territories.values())
			if (meta.owner != null && meta.owner.owner == faction && meta.cityId != null && !meta.cityId.isEmpty()) cities.putIfAbsent(meta.cityId, meta);
		return cities.values();
	}
}
