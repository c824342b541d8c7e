/*
 * Maps block positions to claim coordinates and keeps, per server world, a persistent
 * classification for each claim node, keyed by dimension, x and z. Store holds the classifications
 * in a sorted map, adds an unclassified entry for every territory key it lacks, and reads and
 * writes them under the ClaimNodes tag. Snapshot joins a stored classification with the territory
 * metadata for the same coordinate. Every Store access must come from the thread that first bound
 * it. A payload that fails to parse is kept verbatim: every read and apply then throws, but write
 * saves the payload back unchanged.
 */
package com.quaveren.clowder;

import com.quaveren.data.ClowderData;
import com.quaveren.main.MainRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public final class ClaimNodeSystem
{
	public static final String TAG = "ClaimNodes";
	public static final int VERSION = 1;

	private ClaimNodeSystem() {}

	/** Maps a block position to its claim coordinate; Z is offset by one block. */
	public static ClowderTerritory.CoordPair protectionCoordinate(int dimension, int blockX, int blockZ)
	{
		// Java division truncates toward zero: blockX -5 gives 0 and -17 gives -1, and blockZ 15
		// gives (15 + 1) / 16 = 1 while 14 gives 0.
		return new ClowderTerritory.CoordPair(dimension, blockX / 16, (blockZ + 1) / 16);
	}
	/**
	 * Raw lookup by the claim coordinate itself; null when no territory is recorded there.
	 */
	public static ClowderTerritory.TerritoryMeta metadata(int dimension, int x, int z)
	{ return ClowderTerritory.territories.get(new ClowderTerritory.CoordPair(dimension, x, z)); }
	public enum Eligibility { UNCLASSIFIED, ELIGIBLE, INELIGIBLE }

	/** Classifies a node from its identity, geometry and a context value. */
	public interface Classifier<T> {
		Classification classify(Identity identity, Geometry geometry, T context);
	}

	/** World-scoped identity of one claim node. */
	public static final class Identity
	{
		public final UUID world; public final int dimension, x, z;
		public Identity(UUID world, int dimension, int x, int z)
		{
			if (world == null) throw new IllegalArgumentException("Missing world identity");
			this.world = world; this.dimension = dimension; this.x = x; this.z = z;
		}
		public ClowderTerritory.CoordPair coordinate()
		{ return new ClowderTerritory.CoordPair(dimension, x, z); }
		@Override public String toString() { return world + ":" + dimension + ":" + x + "," + z; }
		/**
		 * Equal only when world, dimension, x and z all match; hashCode uses the same four values.
		 */
		@Override public boolean equals(Object value) { if (!(value instanceof Identity)) return false;
			Identity n = (Identity)value; return world.equals(n.world) && dimension == n.dimension && x == n.x && z == n.z; }
		@Override public int hashCode() { return Objects.hash(world, dimension, x, z); }
	}

	/** Block bounds of a node, taken from the territory coordinate bounds. */
	public static final class Geometry
	{
		public final long minX, minZ, maxX, maxZ;
		public Geometry(int x, int z)
		{
			TerritoryCoordinateBounds.Bounds bx = TerritoryCoordinateBounds.forCoordinate(x), bz = TerritoryCoordinateBounds.forCoordinate(z);
			// The X bounds are shifted by one block and the Z bounds are used as given.
			minX = bx.minInclusive + 1L; maxX = bx.maxExclusive + 1L; minZ = bz.minInclusive; maxZ = bz.maxExclusive;
		}
		/**
		 * Strict comparisons on both axes, so a region that only touches an edge does not
		 * intersect.
		 */
		public boolean intersects(long x0, long z0, long x1, long z1)
		{ return maxX > x0 && minX < x1 && maxZ > z0 && minZ < z1; }
	}

	/** Node state at a block position. */
	public static Snapshot at(net.minecraft.world.World world, int blockX, int blockZ)
	{
		// store runs first, so a client world or a foreign thread fails before any key is
		// computed.
		Store store = store(world);
		ClowderTerritory.CoordPair key = protectionCoordinate(
				world.field_73011_w.field_76574_g, blockX, blockZ);
		return store.snapshot(key);
	}

	/** Node state belongs to the server world that owns its territory metadata. */
	public static Store store(net.minecraft.world.World world)
	{
		// field_72995_K set means the world is refused; requireThread also fails until some bind
		// has recorded a thread.
		if (world == null || world.field_72995_K)
			throw new IllegalArgumentException("Claim nodes belong to the owning server world");
		Store store = ClowderData.getData(world).claimNodes();
		store.requireThread();
		return store;
	}

	/** Node state at a position, wrapped across the Earth boundary in the overworld unless exempt. */
	public static Snapshot atWrappedPosition(net.minecraft.world.World world,
			double x, double z, boolean exempt)
	{
		Store nodes = store(world);
		// The range check runs before wrapping, and finiteness is checked again after it, so the
		// floor and int cast below stay in range.
		if (!Double.isFinite(x) || !Double.isFinite(z)
				|| Math.abs(x) > Integer.MAX_VALUE - 1 || Math.abs(z) > Integer.MAX_VALUE - 1)
			throw new IllegalArgumentException("Invalid claim position");
		if (world.field_73011_w.field_76574_g == 0 && !exempt
				&& com.quaveren.world.border.EarthBoundaryManager.isBoundaryEnabled(world)) {
			x = com.quaveren.world.border.EarthBoundaryManager.wrapCoordinate(x,
					MainRegistry.borderNegX, MainRegistry.borderPosX);
			z = com.quaveren.world.border.EarthBoundaryManager.wrapCoordinate(z,
					MainRegistry.borderNegZ, MainRegistry.borderPosZ);
		}
		if (!Double.isFinite(x) || !Double.isFinite(z))
			throw new IllegalArgumentException("Invalid wrapped claim position");
		// Floored before the cast, so x = -0.5 becomes block -1.
		return nodes.snapshot(protectionCoordinate(
				world.field_73011_w.field_76574_g, (int)Math.floor(x), (int)Math.floor(z)));
	}

	/** Immutable classification record with its evidence hash. */
	public static final class Classification
	{
		public final Eligibility eligibility;
		public final String algorithm;
		public final String evidence;
		public final int revision;
		public final long sampledTick;

		public Classification(Eligibility eligibility, String algorithm, int revision,
				long sampledTick, String evidence)
		{
			// Unclassified records must have empty algorithm and evidence and revision 0; the
			// others need an algorithm of 1 to 128 allowed characters, revision 1 or more and 64
			// lowercase hex evidence characters.
			if (eligibility == null || algorithm == null || evidence == null || sampledTick < 0)
				throw new IllegalArgumentException("Invalid classification metadata");
			if (eligibility == Eligibility.UNCLASSIFIED) {
				if (!algorithm.isEmpty() || revision != 0 || !evidence.isEmpty())
					throw new IllegalArgumentException("Unclassified nodes have no inferred evidence");
			} else if (!algorithm.matches("[a-z0-9_:/.-]{1,128}")
					|| revision < 1 || !evidence.matches("[0-9a-f]{64}")) {
				throw new IllegalArgumentException("Classification needs a versioned algorithm and evidence hash");
			}
			this.eligibility = eligibility; this.algorithm = algorithm;
			this.revision = revision; this.sampledTick = sampledTick;
			this.evidence = evidence;
		}

		public static Classification unclassified()
		{ return new Classification(Eligibility.UNCLASSIFIED, "", 0, 0L, ""); }
	}

	/** Immutable read model of a node. */
	public static final class Snapshot
	{
		public final Identity identity; public final Geometry geometry;
		public final Classification classification;
		public final ClowderTerritory.Zone zone;
		public final String factionId, cityId; public final int color;
		Snapshot(Identity id, Classification classification, ClowderTerritory.TerritoryMeta metadata)
		{
			identity = id; geometry = new Geometry(id.x, id.z); this.classification = classification;
			ClowderTerritory.Ownership o = metadata == null ? null : metadata.owner;
			// Missing metadata, a missing owner, or a FACTION owner with no owning faction all
			// read as WILDERNESS, so factionId and color never dereference a missing faction.
			zone = o == null || (o.zone == ClowderTerritory.Zone.FACTION && o.owner == null)
					? ClowderTerritory.Zone.WILDERNESS : o.zone;
			factionId = zone == ClowderTerritory.Zone.FACTION ? o.owner.uuid.toString() : "";
			cityId = metadata == null ? "" : metadata.cityId;
			// A faction color is cut to its low 24 bits; the other zones use fixed values.
			color = zone == ClowderTerritory.Zone.FACTION ? o.owner.color & 0xFFFFFF
					: zone == ClowderTerritory.Zone.SAFEZONE ? 0xFF8000
					: zone == ClowderTerritory.Zone.WARZONE ? 0xFF0000 : 0xFFFFFF;
		}
	}

	/** Persistent node classifications for one world. */
	public static final class Store
	{
		/**
		 * Random until read loads the stored identity, so a store with no saved payload gets a new
		 * world identity.
		 */
		private UUID world = UUID.randomUUID();
		/**
		 * Sorted by dimension, then x, then z; nextTracked and write follow this order.
		 */
		private final NavigableMap<ClowderTerritory.CoordPair, Classification> nodes =
				new TreeMap<>(new Comparator<ClowderTerritory.CoordPair>() {
					@Override public int compare(ClowderTerritory.CoordPair a, ClowderTerritory.CoordPair b)
					{ int dim = Integer.compare(a.dimensionId, b.dimensionId); if (dim != 0) return dim;
						int x = Integer.compare(a.x, b.x); return x != 0 ? x : Integer.compare(a.z, b.z); } });
		/**
		 * Copy of an unreadable ClaimNodes payload; while set, available is false.
		 */
		private NBTBase preserved;
		/**
		 * Starts true so a store that never read a payload is saved on its first bind.
		 */
		private boolean needsSave = true;
		private Thread thread;
		private ClowderData owner;

		/**
		 * Client worlds are ignored. The first call records the calling thread, and later calls
		 * from any other thread throw.
		 */
		public void bind(ClowderData owner, net.minecraft.world.World world)
		{
			if (world.field_72995_K) return;
			if (thread == null) thread = Thread.currentThread();
			requireThread();
			if (this.owner == owner) return;
			this.owner = owner;
			// Retag before the owner's first save; preserved payloads stay pristine.
			if (preserved == null && migrateOwnership()) needsSave = true;
			// A store holding a retained payload never marks its owner dirty here.
			if (needsSave && preserved == null) owner.func_76185_a();
			needsSave = false;
		}

		private void requireThread()
		{
			if (thread != null && Thread.currentThread() == thread) return;
			throw new IllegalStateException("Claim node access requires its owning server thread");
		}

		/** False means retained state must reject all read/write mutation. */
		public boolean available() { return preserved == null; }

		private void requireAvailable()
		{ if (!available()) throw new IllegalStateException("Unsupported/malformed ClaimNodes data retained; classification unavailable"); }

		/**
		 * Fails while the payload is retained, even though the world identity may already have
		 * been read.
		 */
		public UUID worldIdentity() { requireThread(); requireAvailable(); return world; }

		/** Territory ownership also counts as a tracked node. */
		public boolean tracked(ClowderTerritory.CoordPair key)
		{ requireThread(); requireAvailable(); return nodes.containsKey(key) || ClowderTerritory.territories.containsKey(key); }

		/** Next stored node keys after the given one, wrapping to the start. */
		public List<ClowderTerritory.CoordPair> nextTracked(ClowderTerritory.CoordPair after, int limit)
		{
			requireThread(); requireAvailable();
			if (limit < 1 || limit > 16) throw new IllegalArgumentException("Refresh limit");
			NavigableMap<ClowderTerritory.CoordPair, Classification> tail =
					after == null ? nodes : nodes.tailMap(after, false);
			// Only stored nodes are walked, not territory keys. With keys (0,0,0), (0,0,5),
			// (0,1,0), after (0,1,0) and limit 2, the tail is empty, so it restarts and returns
			// (0,0,0), (0,0,5). A tail shorter than the limit is not topped up from the start.
			if (tail.isEmpty()) tail = nodes;
			List<ClowderTerritory.CoordPair> result = new ArrayList<>();
			for (ClowderTerritory.CoordPair key : tail.keySet()) {
				result.add(new ClowderTerritory.CoordPair(key.dimensionId, key.x, key.z));
				if (result.size() == limit) break;
			}
			return result;
		}

		/**
		 * Copies each territory key before storing it, and leaves existing classifications as they
		 * are.
		 */
		private boolean migrateOwnership()
		{
			if (preserved != null) return false;
			boolean changed = false;
			for (ClowderTerritory.CoordPair key : ClowderTerritory.territories.keySet()) {
				if (!nodes.containsKey(key)) {
					nodes.put(new ClowderTerritory.CoordPair(key.dimensionId, key.x, key.z),
							Classification.unclassified()); changed = true;
				}
			}
			return changed;
		}

		/**
		 * An untracked coordinate still yields a snapshot, with an unclassified record.
		 */
		public Snapshot snapshot(ClowderTerritory.CoordPair key)
		{ requireThread(); requireAvailable(); Classification node = nodes.get(key);
			return new Snapshot(new Identity(world, key.dimensionId, key.x, key.z), node == null ? Classification.unclassified() : node, ClaimNodeSystem.metadata(key.dimensionId, key.x, key.z)); }

		/** Stores a classification for a node of this world and marks the data dirty. */
		public void apply(Identity identity, Classification classification)
		{
			requireThread(); requireAvailable();
			// Refuses a store that ClowderData no longer reports as active, and any identity
			// minted for another world's store.
			if (!ClowderData.isActiveClaimNodeStore(this))
				throw new IllegalStateException("Claim node world/session ended");
			if (identity == null || classification == null || !world.equals(identity.world))
				throw new IllegalArgumentException("Classification belongs to another world");
			nodes.put(identity.coordinate(), classification); owner.func_76185_a();
		}

		/** Northwest-first viewport of tracked nodes, cut off at the limit. */
		public List<Snapshot> snapshot(int dimension, long x0, long z0,
				long x1, long z1, int limit)
		{
			requireThread(); requireAvailable();
			if (limit < 1 || limit > 512) throw new IllegalArgumentException("Node viewport limit");
			// These checks keep both casts below inside int range, including x1 - 1 and z1 - 1.
			if (x0 < Integer.MIN_VALUE || z0 < Integer.MIN_VALUE
					|| x1 > Integer.MAX_VALUE || z1 > Integer.MAX_VALUE || x1 <= x0 || z1 <= z0)
				throw new IllegalArgumentException("Invalid node viewport bounds");
			ClowderTerritory.CoordPair first = ClaimNodeSystem.protectionCoordinate(
					dimension, (int)x0, (int)z0);
			ClowderTerritory.CoordPair last = ClaimNodeSystem.protectionCoordinate(
					dimension, (int)(x1 - 1), (int)(z1 - 1));
			// Example: blocks [0,32) by [0,32) map to claim x 0..1 and z 0..2, which is 6 cells;
			// at most 65,536 cells may be scanned.
			if (((long)last.x - first.x + 1L) * ((long)last.z - first.z + 1L) > 256L * 256L)
				throw new IllegalArgumentException("Node viewport is too wide");
			List<Snapshot> result = new ArrayList<>();
			for (int x = first.x; x <= last.x; x++) for (int z = first.z; z <= last.z; z++) {
				ClowderTerritory.CoordPair key = new ClowderTerritory.CoordPair(dimension, x, z);
				if (nodes.containsKey(key) || ClowderTerritory.territories.containsKey(key)) {
					result.add(snapshot(key)); if (result.size() >= limit) return Collections.unmodifiableList(result);
				}
			}
			return Collections.unmodifiableList(result);
		}

		public void read(NBTTagCompound root)
		{
			nodes.clear(); preserved = null;
			// No saved tag counts as new data to be written on bind.
			needsSave = !root.func_74764_b(TAG);
			if (!root.func_74764_b(TAG)) return;
			NBTTagCompound tag = root.func_74775_l(TAG);
			try {
				// Each key must be present with the expected tag type; the version must equal
				// VERSION.
				if (!root.func_150297_b(TAG, 10) || tag.func_74762_e("version") != VERSION
						|| !tag.func_150297_b("world", 8) || !tag.func_150297_b("nodes", 9))
					throw new IllegalArgumentException("Unsupported node schema");
				world = UUID.fromString(tag.func_74779_i("world"));
				NBTTagList list = tag.func_150295_c("nodes", 10), original =
						(NBTTagList)tag.func_74781_a("nodes");
				// The typed list read is compared with the raw tag by count, so a nodes list
				// holding other element types is refused.
				if (original.func_74745_c() != list.func_74745_c()) throw new IllegalArgumentException("Invalid node list type");
				for (int i = 0; i < list.func_74745_c(); i++) {
					NBTTagCompound n = list.func_150305_b(i);
					for (String name : new String[] { "dimension", "x", "z", "revision" })
						if (!n.func_150297_b(name, 3)) throw new IllegalArgumentException("Incomplete node key/classification");
					if (!n.func_150297_b("tick", 4) || !n.func_150297_b("eligibility", 8)
							|| !n.func_150297_b("algorithm", 8) || !n.func_150297_b("evidence", 8))
						throw new IllegalArgumentException("Incomplete node evidence");
					ClowderTerritory.CoordPair key = new ClowderTerritory.CoordPair(n.func_74762_e("dimension"), n.func_74762_e("x"), n.func_74762_e("z"));
					Classification value = new Classification(Eligibility.valueOf(n.func_74779_i("eligibility")),
							n.func_74779_i("algorithm"), n.func_74762_e("revision"), n.func_74763_f("tick"), n.func_74779_i("evidence"));
					// Eligibility.valueOf, UUID.fromString and the Classification constructor
					// throw on bad values, and a repeated key also throws; every one of these
					// lands in the catch below.
					if (nodes.put(key, value) != null) throw new IllegalArgumentException("Duplicate node key");
				}
			} catch (RuntimeException unsupported) {
				// Any parse failure discards everything read so far and keeps a copy of the raw
				// tag, so write can save it back unchanged.
				nodes.clear(); preserved = root.func_74781_a(TAG).func_74737_b();
				if (MainRegistry.logger != null) MainRegistry.logger.warn("[XF CLAIM NODES] Existing node payload retained; classification unavailable: " + unsupported.getMessage());
			}
		}

		public void write(NBTTagCompound root)
		{
			// Writing before any bind is allowed; once bound, only the owning thread may write.
			if (thread != null) requireThread();
			if (preserved != null) { root.func_74782_a(TAG, preserved.func_74737_b()); return; }
			// Territory keys added since the last save become unclassified nodes before
			// serialising.
			migrateOwnership();
			NBTTagCompound tag = new NBTTagCompound();
			tag.func_74768_a("version", VERSION); tag.func_74778_a("world", world.toString());
			NBTTagList list = new NBTTagList();
			for (Map.Entry<ClowderTerritory.CoordPair, Classification> entry : nodes.entrySet()) {
				ClowderTerritory.CoordPair key = entry.getKey(); Classification value = entry.getValue();
				NBTTagCompound n = new NBTTagCompound();
				n.func_74768_a("dimension", key.dimensionId); n.func_74768_a("x", key.x); n.func_74768_a("z", key.z);
				n.func_74778_a("eligibility", value.eligibility.name());
				n.func_74778_a("algorithm", value.algorithm);
				n.func_74768_a("revision", value.revision); n.func_74772_a("tick", value.sampledTick);
				n.func_74778_a("evidence", value.evidence); list.func_74742_a(n);
			}
			tag.func_74782_a("nodes", list); root.func_74782_a(TAG, tag);
		}
	}
}
