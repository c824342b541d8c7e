/*
 * Holds the server-wide player market, with offers keyed by UUID string and legacy import receipts
 * keyed by source, in one compressed NBT file under the overworld's data directory. One instance
 * is cached per overworld and loaded on the first get. If loading or validation fails, the
 * instance stays unwritable, every get throws, and the file is left as it was. Readers receive
 * copies. Each change is applied to a copy of the whole state, written through a synced temporary
 * file and an atomic move, and adopted as live state only after that.
 */
package com.quaveren.data;

import com.quaveren.util.XFLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;

public final class PlayerMarketData {

	/**
	 * The cached instance is replaced when the overworld object changes and is cleared by release.
	 */
	private static PlayerMarketData current;

	private final World world;
	private final Path file;
	private NBTTagCompound state = new NBTTagCompound();
	/**
	 * Set only when loading and validation succeed; while false, get and commit throw.
	 */
	private boolean writable;

	private PlayerMarketData(World world) {
		this.world = world;
		this.file = new File(world.func_72860_G().func_75765_b(),
				"data/hfr_player_market.dat").toPath();

		// Any parse or validation failure, including a malformed UUID rejected by UUID.fromString,
		// reaches the catch, so writable stays false.
		try {
			if (Files.exists(file)) {
				try (FileInputStream in = new FileInputStream(file.toFile())) {
					state = CompressedStreamTools.func_74796_a(in);
				}
				if (state.func_74762_e("Version") != 1
						|| !state.func_150297_b("Offers", 10)
						|| !state.func_150297_b("Imports", 10))
					throw new IOException("Unsupported or malformed player market data");
				NBTTagCompound offers = state.func_74775_l("Offers");
				// Each offer key and its Owner must parse as UUIDs, and Stock and Payments must be
				// lists of compounds.
				for (Object key : offers.func_150296_c()) {
					UUID.fromString((String) key);
					if (!offers.func_150297_b((String) key, 10))
						throw new IOException("Invalid market offer");
					NBTTagCompound offer = offers.func_74775_l((String) key);
					UUID.fromString(offer.func_74779_i("Owner"));
					validateList(offer, "Stock");
					validateList(offer, "Payments");
				}
				NBTTagCompound imports = state.func_74775_l("Imports");
				for (Object key : imports.func_150296_c()) {
					if (!imports.func_150297_b((String) key, 10))
						throw new IOException("Invalid migration receipt");
					NBTTagCompound receipt = imports.func_74775_l((String) key);
					if (!receipt.func_150297_b("Archive", 10)
							|| !receipt.func_150297_b("Offer", 8))
						throw new IOException("Incomplete migration receipt");
					// An empty Offer id is accepted; any other value must parse as a UUID.
					if (!receipt.func_74779_i("Offer").isEmpty())
						UUID.fromString(receipt.func_74779_i("Offer"));
				}
			} else {
				state.func_74768_a("Version", 1);
				state.func_74782_a("Offers", new NBTTagCompound());
				state.func_74782_a("Imports", new NBTTagCompound());
			}
			writable = true;
		} catch (Exception ex) {
			XFLog.error("Player market disabled; original file and trader inventories preserved", ex);
		}
	}

	/**
	 * Checked on each call, so a failed load keeps failing instead of returning unusable data.
	 */
	public static PlayerMarketData get() {
		World overworld = MinecraftServer.func_71276_C().func_71218_a(0);
		if (overworld == null)
			throw new IllegalStateException("Overworld is unavailable");
		if (current == null || current.world != overworld)
			current = new PlayerMarketData(overworld);
		current.requireWritable();
		return current;
	}

	public static void release() {
		current = null;
	}

	/**
	 * An empty list passes whatever its element type; a non-empty list must hold compounds.
	 */
	private static void validateList(NBTTagCompound offer, String key) throws IOException {
		if (!offer.func_150297_b(key, 9))
			throw new IOException("Missing offer inventory: " + key);
		NBTTagList list = (NBTTagList) offer.func_74781_a(key);
		if (list.func_74745_c() > 0 && list.func_150303_d() != 10)
			throw new IOException("Invalid offer inventory: " + key);
	}

	private void requireWritable() {
		if (!writable)
			throw new IllegalStateException("Player market data is unavailable; repair the saved data and restart.");
	}

	public NBTTagCompound offers() {
		return (NBTTagCompound) state.func_74775_l("Offers").func_74737_b();
	}

	public NBTTagCompound offer(String id) {
		NBTTagCompound offers = state.func_74775_l("Offers");
		return offers.func_150297_b(id, 10)
				? (NBTTagCompound) offers.func_74775_l(id).func_74737_b() : null;
	}

	public NBTTagCompound receipt(String source) {
		NBTTagCompound imports = state.func_74775_l("Imports");
		return imports.func_150297_b(source, 10)
				? (NBTTagCompound) imports.func_74775_l(source).func_74737_b() : null;
	}

	/**
	 * A null value removes the offer. An absent id then changes nothing, but the file is still
	 * rewritten.
	 */
	public void put(String id, NBTTagCompound value) throws IOException {
		NBTTagCompound next = (NBTTagCompound) state.func_74737_b();
		if (value == null) next.func_74775_l("Offers").func_82580_o(id);
		else next.func_74775_l("Offers").func_74782_a(id, value);
		commit(next);
	}

	/**
	 * Refuses a source that already has a receipt, so each legacy source imports once. The receipt
	 * stores a copy of the archive, and the offer is stored only when it is non-null.
	 */
	public void importLegacy(String source, NBTTagCompound archive, String id,
			NBTTagCompound offer) throws IOException {
		if (receipt(source) != null)
			throw new IOException("Legacy source already imported");
		NBTTagCompound next = (NBTTagCompound) state.func_74737_b();
		NBTTagCompound receipt = new NBTTagCompound();
		receipt.func_74782_a("Archive", archive.func_74737_b());
		receipt.func_74778_a("Offer", id);
		next.func_74775_l("Imports").func_74782_a(source, receipt);
		if (offer != null) next.func_74775_l("Offers").func_74782_a(id, offer);
		commit(next);
	}

	/**
	 * state is swapped only after the move succeeds, so a failed write leaves memory on the last
	 * saved state. A filesystem without atomic moves is refused instead of falling back to a plain
	 * copy.
	 */
	private void commit(NBTTagCompound next) throws IOException {
		requireWritable();
		Files.createDirectories(file.getParent());
		Path temporary = file.resolveSibling("hfr_player_market.dat.tmp");
		try (FileOutputStream out = new FileOutputStream(temporary.toFile())) {
			CompressedStreamTools.func_74799_a(next, out);
		}
		try (FileOutputStream out = new FileOutputStream(temporary.toFile(), true)) {
			out.getFD().sync();
		}
		try {
			Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		} catch (AtomicMoveNotSupportedException ex) {
			throw new IOException("Player market requires atomic file replacement", ex);
		}
		this.state = next;
	}
}
