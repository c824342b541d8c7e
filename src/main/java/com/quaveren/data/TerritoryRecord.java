/*
 * Holds one territory's fields and converts a flat compound of indexed keys, such as code_i and
 * ownership_meta_i_zone, to and from records. read builds an insertion-ordered map, and write
 * renumbers from 0 in map order. extras therefore keep every meta_i key with its index replaced by
 * {meta}, so the keys survive renumbering.
 */
package com.quaveren.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;

/** One coordinate-indexed plot plus any other metadata stored under its index. */
public final class TerritoryRecord {
	public int zone;
	public int level;
	public boolean conquest;
	public String faction = "";
	public String legacyOwner = "";
	public String cityId = "";
	public String name = "";
	/**
	 * A Y of -1 keeps city() false until a real center is set.
	 */
	public BlockPos center = new BlockPos(-1, -1, -1);
	private final CompoundNBT extras = new CompoundNBT();

	public TerritoryRecord copy() {
		TerritoryRecord r = new TerritoryRecord();
		r.zone = zone; r.level = level; r.conquest = conquest; r.faction = faction;
		r.legacyOwner = legacyOwner; r.cityId = cityId; r.name = name;
		r.center = center; r.extras.func_197643_a(extras.func_74737_b());
		return r;
	}

	public boolean city() { return zone == 3 && !conquest &&
		center.func_177956_o() >= 0 && !cityId.isEmpty(); }

	public static Map<TerritoryKey, TerritoryRecord> read(CompoundNBT root,
		Function<String, String> factionId) {
		Map<TerritoryKey, TerritoryRecord> result = new LinkedHashMap<>();
		for (int i = 0; i < root.func_74762_e("territory_count"); i++) {
			// The coordinate is either text for TerritoryKey.parse or a number whose high 32 bits
			// are x and low 32 bits are z, in dimension 0. Anything else aborts the whole read.
			if (!root.func_150297_b("code_" + i, 8) && !root.func_150297_b("code_" + i, 4))
				throw new IllegalArgumentException("Missing or invalid territory coordinate " + i);
			TerritoryKey key = root.func_150297_b("code_" + i, 8) ?
				TerritoryKey.parse(root.func_74779_i("code_" + i)) :
				new TerritoryKey(0, (int) (root.func_74763_f("code_" + i) >> 32),
					(int) root.func_74763_f("code_" + i));
			String meta = "meta_" + i; TerritoryRecord r = new TerritoryRecord();
			// The non-digit guard stops i=1 from taking meta_12 keys: ownership_meta_1_zone
			// matches, but ownership_meta_12_zone does not.
			for (String field : root.func_150296_c())
				if (field.matches(".*meta_" + i + "(?:\\D.*)?")) r.extras.func_218657_a(
					field.replace(meta, "{meta}"), root.func_74781_a(field).func_74737_b());
			r.zone = root.func_74762_e("ownership_" + meta + "_zone");
			if (r.zone < 0 || r.zone > 3) throw new IllegalArgumentException(
				"Invalid territory zone at " + key);
			r.faction = root.func_74779_i("ownership_" + meta + "_ownerUuid");
			r.legacyOwner = root.func_74779_i("ownership_" + meta + "_owner");
			if (r.faction.isEmpty()) r.faction = factionId.apply(r.legacyOwner);
			r.center = new BlockPos(root.func_74762_e(meta + "X"),
				root.func_74762_e(meta + "Y"), root.func_74762_e(meta + "Z"));
			r.cityId = root.func_74779_i("cityId_" + meta);
			r.name = root.func_74779_i("cityName_" + meta);
			if (r.name.isEmpty()) r.name = root.func_74779_i("name_" + meta);
			// A center with Y >= 0 and no stored id yields one. For example, dimension 0 at (100,
			// 64, -20) gives "0:100,64,-20".
			if (r.cityId.isEmpty() && r.center.func_177956_o() >= 0)
				r.cityId = key.dimension + ":" + r.center.func_177958_n() + ","
					+ r.center.func_177956_o() + "," + r.center.func_177952_p();
			r.level = root.func_74762_e("cityLevel_" + meta);
			r.conquest = root.func_74767_n("nativeConquest_" + meta);
			// Two indexes naming the same cell abort the read, for example text "0:1,2" and the
			// packed number for (1, 2).
			if (result.put(key, r) != null) throw new IllegalArgumentException(
				"Duplicate territory coordinate: " + key);
		}
		return result;
	}

	public static void write(CompoundNBT root, Map<TerritoryKey, TerritoryRecord> records,
		Function<String, String> factionName) {
		// Every indexed key is removed first, so stale entries vanish when the map is smaller than
		// before. The list copy allows removal during iteration.
		for (String field : new ArrayList<>(root.func_150296_c()))
			if (field.matches("code_\\d+") || field.matches(".*meta_\\d+(?:\\D.*)?")) root.func_82580_o(field);
		int i = 0;
		for (Map.Entry<TerritoryKey, TerritoryRecord> entry : records.entrySet()) {
			TerritoryKey k = entry.getKey(); TerritoryRecord r = entry.getValue();
			String meta = "meta_" + i;
			// Extras are written before the named fields, so current values such as zone overwrite
			// their copies in extras.
			for (String field : r.extras.func_150296_c())
				root.func_218657_a(field.replace("{meta}", meta), r.extras.func_74781_a(field).func_74737_b());
			// meta is taken before i increments, so code_ and meta_ share one index. Keys read as
			// numbers are rewritten as text.
			root.func_74778_a("code_" + i++, k.toString());
			root.func_74768_a("dim_" + meta, k.dimension);
			root.func_74768_a("ownership_" + meta + "_zone", r.zone);
			root.func_74778_a("ownership_" + meta + "_ownerUuid", r.faction);
			// When a faction id is set, the owner name comes from it; otherwise the legacy name
			// passes through.
			root.func_74778_a("ownership_" + meta + "_owner", r.faction.isEmpty() ? r.legacyOwner : factionName.apply(r.faction));
			root.func_74768_a(meta + "X", r.center.func_177958_n());
			root.func_74768_a(meta + "Y", r.center.func_177956_o());
			root.func_74768_a(meta + "Z", r.center.func_177952_p());
			root.func_74778_a("name_" + meta, r.name);
			root.func_74778_a("cityName_" + meta, r.name);
			root.func_74778_a("cityId_" + meta, r.cityId);
			root.func_74768_a("cityLevel_" + meta, r.level);
			root.func_74757_a("nativeConquest_" + meta, r.conquest);
		}
		root.func_74768_a("territory_count", i);
	}
}
