/*
 * Converts block coordinates into 16-wide territory cells. generated and lookup divide with
 * different offsets, parse reads the form toString writes, and min/max give a cell's coordinate
 * bounds. Equality by dimension, x and z lets keys serve as map keys.
 */
package com.quaveren.data;

import java.util.Objects;

/** Key of a 16x16 territory, with the coordinate mappings used for generation and for lookup. */
public final class TerritoryKey {
	public final int dimension, x, z;
	public TerritoryKey(int dimension, int x, int z) {
		this.dimension = dimension; this.x = x; this.z = z;
	}
	/**
	 * Shifts both axes by one, then truncates toward zero: x=15 gives 1, and x=-17 gives -1.
	 */
	public static TerritoryKey generated(int dimension, int x, int z) {
		return new TerritoryKey(dimension, (x + 1) / 16, (z + 1) / 16);
	}
	/**
	 * Only z is shifted, so (15, 15) lands in x cell 0 but z cell 1.
	 */
	public static TerritoryKey lookup(int dimension, int x, int z) {
		return new TerritoryKey(dimension, x / 16, (z + 1) / 16);
	}
	/**
	 * Accepts "2:3,-4", or "3,-4" with dimension 0. The -1 limit keeps a trailing empty part, so
	 * "3," fails in parseInt.
	 */
	public static TerritoryKey parse(String value) {
		String[] pair = value.split(":", 2);
		String[] coords = pair[pair.length - 1].split(",", -1);
		if (coords.length != 2) throw new IllegalArgumentException(
			"Malformed territory coordinate: " + value);
		return new TerritoryKey(pair.length == 2 ? Integer.parseInt(pair[0]) : 0,
			Integer.parseInt(coords[0]), Integer.parseInt(coords[1]));
	}
	/**
	 * Cell 1 spans 15..31, cell -1 spans -32..-16, and cell 0 spans -16..15.
	 */
	public static long min(int coordinate) {
		return coordinate > 0 ? coordinate * 16L - 1L :
			coordinate < 0 ? coordinate * 16L - 16L : -16L;
	}
	public static long max(int coordinate) {
		return coordinate > 0 ? coordinate * 16L + 15L :
			coordinate < 0 ? coordinate * 16L : 15L;
	}
	@Override public boolean equals(Object other) {
		if (!(other instanceof TerritoryKey)) return false;
		TerritoryKey k = (TerritoryKey) other;
		return dimension == k.dimension && x == k.x && z == k.z;
	}
	@Override public int hashCode() { return Objects.hash(dimension, x, z); }
	@Override public String toString() { return dimension + ":" + x + "," + z; }
}
