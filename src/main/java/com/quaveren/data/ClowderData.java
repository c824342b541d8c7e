package com.quaveren.data;

import com.quaveren.clowder.ClaimNodeSystem;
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
	/** The claim nodes of the running server's world, saved in data/hfr_claim_nodes.dat (root tag ClaimNodes). */
	private static ClaimNodeSystem.Store claimNodes;
	private static java.io.File claimNodeFile;
	private static FactionSavedData nodesSource;
	private static long nodesRevision = -1;
	private static final ClowderData INSTANCE = new ClowderData();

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
		// The nodes belong to the server thread, which binds them.
		if (world.field_72995_K || world.func_73046_m() == null || !world.func_73046_m().func_213162_bc()) return INSTANCE;
		java.io.File file = new java.io.File(world.func_73046_m().func_71218_a(0).func_72860_G().func_75765_b(), "data/hfr_claim_nodes.dat");
		if (!file.equals(claimNodeFile)) {
			claimNodes = new ClaimNodeSystem.Store();
			claimNodeFile = file;
			if (!file.isFile()) claimNodes.read(new net.minecraft.nbt.NBTTagCompound());
			else try (java.io.InputStream in = new java.io.FileInputStream(file)) { claimNodes.read(net.minecraft.nbt.CompressedStreamTools.func_74796_a(in)); }
			catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
		}
		claimNodes.bind(INSTANCE, world);
		// Saving picks up new territory as tracked claim nodes.
		if (source != nodesSource || revision != nodesRevision) {
			nodesSource = source;
			nodesRevision = revision;
			INSTANCE.func_76185_a();
		}
		return INSTANCE;
	}

	public ClaimNodeSystem.Store claimNodes() { return claimNodes; }

	/** Whether the store is the running world's (a store of a world that ended takes no more classifications). */
	public static boolean isActiveClaimNodeStore(ClaimNodeSystem.Store store) { return store != null && store == claimNodes; }

	/** Drops the claim nodes of a world that stopped. */
	public static void release() { claimNodes = null; claimNodeFile = null; nodesSource = null; }

	/** markDirty: the claim nodes are written at once. */
	public void func_76185_a() {
		net.minecraft.nbt.NBTTagCompound root = new net.minecraft.nbt.NBTTagCompound();
		claimNodes.write(root);
		claimNodeFile.getParentFile().mkdirs();
		try (java.io.OutputStream out = new java.io.FileOutputStream(claimNodeFile)) { net.minecraft.nbt.CompressedStreamTools.func_74799_a(root, out); }
		catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
	}
}
